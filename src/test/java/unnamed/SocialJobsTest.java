package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Jobs 48 and 47 from the town against the stand-in: key 9 opens the social screen (state 20),
 * whose friend list comes from 0x8800 and whose chosen friend's role from 0x8120; key * opens the
 * chat over the town, where a line said in the city channel goes out as 0x1112 and is shown. The
 * social screen's fourth and fifth tabs list the player's master (table 3) and sworn brothers
 * (table 4), whose chat channels relay to them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {
    private static GameServer server;

    @BeforeClass
    public static void enterTown() throws Exception {
        server = Session.enterTown("friendly");
        Session.firstSync();
    }

    /**
     * Job 48: the friends are listed; fire on the first shows its role (level, prestige, place
     * among the monarchs, office, cities and fiefs; job 36), whose 城池 button lists its city. Back
     * on the list, the button under it searches another player by name,
     * whose role opens on "加为好友": fire adds him. Back leads to the town. From the list again, the
     * new friend's "加为好友" is told he is listed (-3), and the delete button past the list's
     * buttons deletes the first friend.
     */
    @Test
    public void a_friendListAndAFriendsRole() throws Exception {
        new GameServerWireTest().login(server, "neighbour");
        Midp.press(Canvas.KEY_NUM9);
        Midp.waitFor("the social screen (state 20)", 2000, () -> GameStateMachine.state == 20);
        Midp.waitFor("the two friends", 5000, () -> ListManager.getItemCount("relation") == 2);
        Midp.sleep(200);
        // the list is built before the frame draws its rows
        Midp.waitFor("the friends' rows drawn", 2000, () -> StartJobsTest.marks(0, 50, 240, 70) > 100);

        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the friend's role", 5000, () -> ClanDiscipleManager.getRoleStatus() == 1);
        assertEquals(1, server.received(0x1120));
        assertEquals("\u5173\u7fbd", ClanDiscipleManager.kingName);
        assertEquals(10, ClanDiscipleManager.lastMode);
        assertEquals(1000L, ClanDiscipleManager.elapsedMs);
        assertEquals(1, ClanDiscipleManager.count);
        // his office, 城池 and 封地: a lord holds his country's capital and no fief
        assertEquals("\u56fd\u6c11", ClanDiscipleManager.cityName);
        assertEquals(1, TitleJobsTest.field(ClanDiscipleManager.class, "authLevel"));
        assertEquals(0, TitleJobsTest.field(ClanDiscipleManager.class, "badgeType"));
        // the 城池 row's button lists the city (0x130F) with its talent, which the row names (1-3)
        while (!"kinginfo_citycheck".equals(MenuManager.getItem("kinginfo", MenuManager.getSelected("kinginfo")))) {
            final int was = MenuManager.getSelected("kinginfo");
            Midp.press(Session.UP);
            Midp.waitFor("the menu's slot above", 2000, () -> MenuManager.getSelected("kinginfo") != was);
        }
        Midp.press(Session.FIRE);
        Midp.waitFor("his cities", 5000, () -> TitleJobsTest.field(ClanDiscipleManager.class, "currentView") == 1);
        assertEquals(1, ((byte[]) MailJobsTest.read(ClanDiscipleManager.class, "cityTerrains"))[0]);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("his role again", 2000, () -> TitleJobsTest.field(ClanDiscipleManager.class, "currentView") == 0);

        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the friends again", 2000, () -> MenuManager.countItems("kinginfo") == 0
                && ListManager.getItemCount("relation") == 2);
        // from the back button up to the list, down past both friends to the search button
        Midp.press(Session.UP);
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the search by name", 2000, () -> MenuManager.countItems("findKing") == 3);
        Midp.press(Session.FIRE);
        Session.type("neighbour");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        // the search waits for its own lookup, not the friend's viewed before
        Midp.waitFor("the player found", 5000, () -> server.received(0x1120) == 2 && ClanDiscipleManager.getRoleStatus() == 1
                && "neighbour".equals(ClanDiscipleManager.kingName) && MenuManager.countItems("kinginfo") > 0);
        // a player's 封地 are his fiefs
        assertEquals(1, TitleJobsTest.field(ClanDiscipleManager.class, "badgeType"));
        Midp.press(Session.FIRE);
        Midp.waitFor("the new friend listed", 5000, () -> server.received(0x1122) == 1 && ListManager.getItemCount("relation") == 3);
        Midp.press(Session.FIRE);

        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 2000, () -> GameStateMachine.state == 6);
        Midp.press(Canvas.KEY_NUM9);
        Midp.waitFor("the three friends", 5000, () -> ListManager.getItemCount("relation") == 3);
        // the new friend's role, by his id: its "加为好友" is told he is listed
        Midp.press(Session.UP);
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the new friend's role", 5000, () -> server.received(0x1120) == 3 && MenuManager.countItems("kinginfo") > 0
                && "neighbour".equals(ClanDiscipleManager.kingName));
        while (!"kinginfo_befriend".equals(MenuManager.getItem("kinginfo", MenuManager.getSelected("kinginfo")))) {
            final int next = MenuManager.getSelected("kinginfo") + 1;
            Midp.press(Session.DOWN);
            Midp.waitFor("the menu's next slot", 2000, () -> MenuManager.getSelected("kinginfo") == next);
        }
        Midp.press(Session.FIRE);
        Midp.waitFor("already listed (-3)", 5000, () -> server.received(0x1122) == 2 && TipPanel.isTipShowing()
                && LocaleStrings.localize(1103, "di_\u63d0\u793a\u5df2\u6709\u5173\u7cfb", null).equals(TipPanel.getTipMessage()));
        Midp.press(Session.FIRE);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the friends again", 2000, () -> MenuManager.countItems("kinginfo") == 0);
        // down past the three friends and the search button to the delete button
        Midp.press(Session.UP);
        for (int i = 0; i < 4; i++) {
            Midp.press(Session.DOWN);
        }
        Midp.press(Session.FIRE);
        Midp.waitFor("the delete list", 2000, () -> ListManager.getItemCount("reldel") == 3);
        Midp.press(Session.FIRE);
        Midp.sleep(300);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the friend deleted", 5000, () -> server.received(0x1122) == 3 && ListManager.getItemCount("reldel") == 2);
        Midp.press(Session.FIRE);
        Midp.press(Session.SOFT_RIGHT);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 2000, () -> GameStateMachine.state == 6);
    }

    /**
     * Job 47: the chat opens with the server's greeting; the country's channel refuses a plain
     * member; a city line is sent and listed, and another player's line to the city comes with the
     * next sync and is drawn, its face tag too.
     */
    @Test
    public void b_cityChatLineIsSentAndShown() throws Exception {
        Midp.press(Canvas.KEY_STAR);
        Midp.waitFor("the chat window", 2000, () -> ChatPanel.screenState == 1);
        Midp.waitFor("the greeting drawn", 3000, () -> StartJobsTest.marks(0, 30, 240, 30) > 50);

        // the country's channel (the third tab) refuses a plain member, who has none of the
        // country's rights (the sync's tag 11)
        Midp.press(Session.RIGHT);
        Midp.press(Session.RIGHT);
        Midp.waitFor("the country channel", 2000, () -> TabStrip.getSelectedIndex("chatLable") == 2);
        Midp.press(Canvas.KEY_POUND);
        Session.type("Hello country");
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the refusal", 2000, () -> LocaleStrings.localize(177, "di_\u63d0\u793a\u6e38\u6c11\u53d1\u8a00", null)
                .equals(TipPanel.getTipMessage()) && TipPanel.isTipShowing());
        Midp.press(Session.FIRE);
        Midp.waitFor("the refusal closed", 2000, () -> !TipPanel.isTipShowing());
        for (int i = 0; i < 3; i++) {
            Midp.press(Session.RIGHT);
        }
        // a tab passed on the way may hold no line either: the city's is the sixth
        Midp.waitFor("the city channel", 2000, () -> TabStrip.getSelectedIndex("chatLable") == 5
                && ListManager.getItemCount("messageList") == 0);
        Midp.press(Canvas.KEY_POUND);
        Session.type("Hello city");
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the line sent", 5000, () -> server.received(0x1112) == 1);
        Midp.waitFor("the line listed", 2000, () -> ListManager.getItemCount("messageList") == 1);
        // another player's line to this city reaches the player with the next sync, not the
        // player's own again
        long city = 0;
        for (long target : (long[]) MailJobsTest.read(ChatPanel.class, "msgTargets"))
            city = target != 0 ? target : city;
        GameServerWireTest.say(server, "neighbour", 4, city, "Hello f//001 neighbour");
        Midp.waitFor("the other's line relayed", 25000, () -> ListManager.getItemCount("messageList") == 2);
        Midp.sleep(500);
        assertEquals(2, ListManager.getItemCount("messageList"));
        // its face tag (f// and three digits) is drawn with it, and the frame goes on past the
        // list to the input bar
        short[] input = (short[]) MailJobsTest.read(ChatPanel.class, "inputRect");
        Midp.waitFor("the input bar drawn", 2000, () -> StartJobsTest.marks(input[0], input[1], input[2], input[3]) > 20);
    }

    /**
     * Job 47, the world channel without a horn (helper hD1's check): the world line offers a horn,
     * whose goods (0x1100, type 9) open the chat's own buy menu over the town (its menu 26, not
     * the trade market's state 26); its buy button, gold and the price's confirm send the order
     * (0x1102) and close the menu. The reply's bag brings the horn, so the line goes out, and its
     * reply's bag takes it. Another player's world line is refused without a horn; with one
     * bought it comes with the next sync.
     */
    @Test
    public void c_worldLineWithoutAHornBuysOne() throws Exception {
        for (int i = 0; i < 4; i++) {
            Midp.press(Session.LEFT);
        }
        Midp.waitFor("the world channel", 2000, () -> TabStrip.getSelectedIndex("chatLable") == 1);
        Midp.press(Canvas.KEY_POUND);
        Session.type("Hello world");
        // a line goes out only 5 s after the last one (b_'s)
        Midp.waitFor("5 s after the last line", 6000,
                () -> GameStateMachine.getElapsed() - (Long) MailJobsTest.read(ChatPanel.class, "lastSendTime") >= 5000L);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the horn's offer", 2000, () -> ChatPanel.panelMode == 25);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the goods (0x1100)", 5000, () -> server.received(0x1100) == 1);
        // loadMallGoods opens the menu, then lays out the goods and the count to buy
        Midp.waitFor("the chat's buy menu", 5000, () -> ChatPanel.panelMode == 26
                && (Integer) MailJobsTest.read(FiefScreen.class, "buyCount") == 1);
        assertEquals(6, GameStateMachine.state);

        Session.payInGold();
        Midp.waitFor("the order (0x1102)", 5000, () -> server.received(0x1102) == 1);
        Midp.waitFor("the chat's menu closed", 2000, () -> ChatPanel.chatState == 0);
        assertEquals(6, GameStateMachine.state);
        Midp.waitFor("the horn in the bag", 5000, () -> RecordDatabase.sumCountsForId(9L) == 1);
        final int lines = server.received(0x1112);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the world line sent", 5000, () -> server.received(0x1112) == lines + 1);
        Midp.waitFor("the world line listed", 2000, () -> ListManager.getItemCount("messageList") == 1);
        Midp.waitFor("the horn used", 5000, () -> RecordDatabase.sumCountsForId(9L) == 0);
        GameServerWireTest neighbour = new GameServerWireTest();
        neighbour.login(server, "neighbour");
        // {short 2; byte 0; long 0; UTF "hi"}
        byte[] line = {0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 'h', 'i'};
        assertEquals(1, ((byte[]) neighbour.post(0, 0x1112, line).get(0)[2])[0]);
        neighbour.post(0, 0x1102, new byte[] {0, 0, 0, 0, 0, 0, 0, 9, 0, 1, 0});
        byte[] said = (byte[]) neighbour.post(0, 0x1112, line).get(0)[2];
        assertEquals(0, said[0]);
        assertEquals("the bag follows", 1, said[6]);
        Midp.waitFor("the other's world line relayed", 25000, () -> ListManager.getItemCount("messageList") == 2);
        Midp.sleep(500);
        assertEquals(2, ListManager.getItemCount("messageList"));
    }

    /**
     * Job 48, a master (helper hE's check): the chat's master channel refuses a player of no
     * school; neighbour's role, searched by name, "拜师" and yes ask him to be the master
     * (0x1124, action 0), which waits for his answer. Once he accepts it (on the wire), the
     * social screen's master tab (table 3) names him and lists the player among his
     * apprentices; he may not become the player's apprentice now. A line said in the master
     * channel goes out and his line comes with the next sync. "退出师门" and yes leave the school.
     */
    @Test
    public void d_aMasterAskedAcceptedAndLeft() throws Exception {
        chatTab(6);
        Midp.waitFor("5 s after the last line", 6000,
                () -> GameStateMachine.getElapsed() - (Long) MailJobsTest.read(ChatPanel.class, "lastSendTime") >= 5000L);
        Midp.press(Canvas.KEY_POUND);
        Session.type("Hello master");
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("no school", 2000, () -> TipPanel.isTipShowing()
                && LocaleStrings.localize(179, "di_\u63d0\u793a\u6ca1\u6709\u5e08\u95e8", null).equals(TipPanel.getTipMessage()));
        Midp.press(Session.FIRE);
        closeChat();

        roleOfNeighbour();
        choose("kinginfo", "kinginfo_baishi");
        Midp.press(Session.FIRE);
        Midp.sleep(300);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the request waits", 5000, () -> server.received(0x1124) == 1 && TipPanel.isTipShowing()
                && LocaleStrings.localize(1109, "di_\u63d0\u793a\u7b49\u5f85\u786e\u8ba4", null).equals(TipPanel.getTipMessage()));
        Midp.press(Session.FIRE);
        assertEquals(0, neighbour(0x1124, "friendly", 1));
        assertEquals("an apprentice takes none", -7, neighbour(0x1124, "friendly", 0));
        toTown();

        socialTab(3);
        Midp.waitFor("the master", 5000, () -> GameData.getTableType() == 1 && "neighbour".equals(GameData.getTagName())
                && ListManager.getItemCount("shitu") == 1);
        assertEquals("friendly", GameData.getString(3, GameData.getKeys(3)[0]));
        toTown();
        Midp.press(Canvas.KEY_STAR);
        chatTab(6);
        final int lines = server.received(0x1112);
        Midp.press(Canvas.KEY_POUND);
        Session.type("Hello master");
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the line sent", 5000, () -> server.received(0x1112) == lines + 1
                && ListManager.getItemCount("messageList") == 1);
        GameServerWireTest.say(server, "neighbour", 32, 0L, "Hello apprentice");
        Midp.waitFor("the master's line relayed", 25000, () -> ListManager.getItemCount("messageList") == 2);
        closeChat();

        socialTab(3);
        Midp.waitFor("the master", 5000, () -> GameData.getTableType() == 1 && MenuManager.countItems("shitu") == 2);
        Midp.press(Session.UP);
        choose("shitu", "shitu_quit");
        Midp.press(Session.FIRE);
        Midp.sleep(300);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("no school", 5000, () -> server.received(0x1124) == 4 && GameData.getTableType() == 2
                && !GameData.isEnabledA());
        toTown();
    }

    /**
     * Job 48, sworn brothers (helper hE's check): neighbour asks the player to swear brotherhood
     * (on the wire); the brothers' tab counts the request, its button lists it (0x1808), the row
     * opens his role, and "同意" swears them (0x1126, action 1): the tab lists both. His line in
     * the brothers' channel comes with the next sync. "退出结拜" and yes leave the brotherhood.
     */
    @Test
    public void e_swornBrothersAcceptedAndLeft() throws Exception {
        assertEquals(0, neighbour(0x1126, "friendly", 0));
        socialTab(4);
        Midp.waitFor("the request counted", 5000, () -> GameData.getPosition() == 1 && MenuManager.countItems("brother") == 3);
        Midp.press(Session.UP);
        choose("brother", "bro_req");
        Midp.press(Session.FIRE);
        Midp.waitFor("the requests (0x1808)", 5000, () -> server.received(0x1808) == 1 && ListManager.getItemCount("broMana") == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("his role", 5000, () -> ClanDiscipleManager.getRoleStatus() == 1
                && "neighbour".equals(ClanDiscipleManager.kingName) && MenuManager.countItems("kinginfo") == 7);
        choose("kinginfo", "kinginfo_agree");
        Midp.press(Session.FIRE);
        Midp.waitFor("sworn", 5000, () -> GameData.isEnabledB() && GameData.getKeys(4).length == 2 && GameData.getPosition() == 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the brothers listed", 5000, () -> ListManager.getItemCount("brother") == 2);

        GameServerWireTest.say(server, "neighbour", 64, 0L, "Hello brother");
        Midp.waitFor("the brother's line relayed", 25000, () -> heard("neighbour", 7));

        Midp.press(Session.UP);
        choose("brother", "bro_quit");
        Midp.press(Session.FIRE);
        Midp.sleep(300);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("no brothers", 5000, () -> server.received(0x1126) == 3 && !GameData.isEnabledB()
                && ListManager.getItemCount("brother") == 0);
    }

    /** A request of neighbour on the wire, {byte 1; UTF role; byte action}: its reply's result. */
    private static int neighbour(int code, String role, int action) throws IOException {
        GameServerWireTest neighbour = new GameServerWireTest();
        neighbour.login(server, "neighbour");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeUTF(role);
        out.writeByte(action);
        return ((byte[]) neighbour.post(0, code, bytes.toByteArray()).get(0)[2])[0];
    }

    /** From the town, the social screen on the given tab, the back button focused. */
    private static void socialTab(int tab) {
        Midp.press(Canvas.KEY_NUM9);
        Midp.waitFor("the social screen (state 20)", 2000, () -> GameStateMachine.state == 20);
        while (TabStrip.getSelectedIndex("maimenu") != tab) {
            final int from = TabStrip.getSelectedIndex("maimenu");
            Midp.press(from < tab ? Session.RIGHT : Session.LEFT);
            Midp.waitFor("the next tab", 2000, () -> TabStrip.getSelectedIndex("maimenu") != from);
        }
    }

    /** Back to the town from the social screen. */
    private static void toTown() {
        for (int i = 0; i < 3 && GameStateMachine.state != 6; i++) {
            Midp.press(Session.SOFT_RIGHT);
            Midp.sleep(500);
        }
        Midp.waitFor("the town", 2000, () -> GameStateMachine.state == 6);
    }

    /** From the town, neighbour's role, searched by name on the friends' tab. */
    private static void roleOfNeighbour() {
        socialTab(0);
        Midp.waitFor("the friends", 5000, () -> ListManager.getItemCount("relation") > 0);
        Midp.press(Session.UP);
        for (int i = 0; i < ListManager.getItemCount("relation"); i++) {
            Midp.press(Session.DOWN);
        }
        Midp.press(Session.FIRE);
        Midp.waitFor("the search by name", 2000, () -> MenuManager.countItems("findKing") == 3);
        Midp.press(Session.FIRE);
        Session.type("neighbour");
        Midp.press(Session.DOWN);
        final int asked = server.received(0x1120);
        Midp.press(Session.FIRE);
        Midp.waitFor("his role", 5000, () -> server.received(0x1120) == asked + 1 && ClanDiscipleManager.getRoleStatus() == 1
                && "neighbour".equals(ClanDiscipleManager.kingName) && MenuManager.countItems("kinginfo") > 0);
    }

    /** Moves the menu's selection up or down to the named item. */
    private static void choose(String menu, String item) {
        int at = 0;
        while (!item.equals(MenuManager.getItem(menu, at))) {
            at++;
            assertTrue(item + " in " + menu, at < 30);
        }
        while (MenuManager.getSelected(menu) != at) {
            final int from = MenuManager.getSelected(menu);
            Midp.press(from < at ? Session.DOWN : Session.UP);
            Midp.waitFor("the menu's next slot", 2000, () -> MenuManager.getSelected(menu) != from);
        }
    }

    /** In the open chat, the given channel's tab. */
    private static void chatTab(int tab) {
        Midp.waitFor("the chat window", 2000, () -> ChatPanel.screenState == 1);
        while (TabStrip.getSelectedIndex("chatLable") != tab) {
            final int from = TabStrip.getSelectedIndex("chatLable");
            Midp.press(from < tab ? Session.RIGHT : Session.LEFT);
            Midp.waitFor("the next tab", 2000, () -> TabStrip.getSelectedIndex("chatLable") != from);
        }
    }

    /** Past the chat's last tab to its close button, and fire: the town. */
    private static void closeChat() {
        while ((Integer) MailJobsTest.read(ChatPanel.class, "selectedIndex") < ((String[]) MailJobsTest.read(ChatPanel.class, "labelTexts")).length) {
            Midp.press(Session.RIGHT);
        }
        Midp.press(Session.FIRE);
        Midp.waitFor("the chat closed", 2000, () -> ChatPanel.screenState == 0);
    }

    /** Whether a line of the sender in the channel of the chat's tab has come. */
    private static boolean heard(String sender, int tab) {
        String[] senders = (String[]) MailJobsTest.read(ChatPanel.class, "msgSenders");
        byte[] channels = (byte[]) MailJobsTest.read(ChatPanel.class, "msgChannel");
        for (int i = 0; senders != null && i < senders.length; i++) {
            if (sender.equals(senders[i]) && channels[i] == tab) {
                return true;
            }
        }
        return false;
    }
}
