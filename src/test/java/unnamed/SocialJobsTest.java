package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Jobs 48 and 47 from the town against the stand-in: key 9 opens the social screen (state 20),
 * whose friend list comes from 0x8800 and whose chosen friend's role from 0x8120; key * opens the
 * chat over the town, where a line said in the city channel goes out as 0x1112 and is shown.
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
     * Job 48: the friends are listed; fire on the first shows its role. Back on the list, the
     * button under it searches a lord by name, whose role opens on "加为好友": fire adds him. Back
     * leads to the town.
     */
    @Test
    public void a_friendListAndAFriendsRole() {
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
        Session.type("\u8d75\u4e91");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        // the search waits for its own lookup, not the friend's viewed before
        Midp.waitFor("the lord found", 5000, () -> server.received(0x1120) == 2 && ClanDiscipleManager.getRoleStatus() == 1
                && "\u8d75\u4e91".equals(ClanDiscipleManager.kingName) && MenuManager.countItems("kinginfo") > 0);
        Midp.press(Session.FIRE);
        Midp.waitFor("the new friend listed", 5000, () -> server.received(0x1122) == 1 && ListManager.getItemCount("relation") == 3);
        Midp.press(Session.FIRE);

        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 2000, () -> GameStateMachine.state == 6);
    }

    /** Job 47: the chat opens with the server's greeting; a city line is sent and listed. */
    @Test
    public void b_cityChatLineIsSentAndShown() {
        Midp.press(Canvas.KEY_STAR);
        Midp.waitFor("the chat window", 2000, () -> ChatPanel.screenState == 1);
        Midp.waitFor("the greeting drawn", 3000, () -> StartJobsTest.marks(0, 30, 240, 30) > 50);

        for (int i = 0; i < 5; i++) {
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
    }
}
