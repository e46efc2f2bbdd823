package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/**
 * Jobs 9, 15 and 16, the way a new user walks them by keys against the stand-in: the
 * registration form with its agreement (LoginScreen2 mode 4), the success screen (46) and its
 * login; the new account has no monarch, so the game login opens the create-monarch screen (30);
 * the name is sent (0x1006), then the country list (32) and a country's detail lead to joining it
 * (0x100B), and the game login takes the new monarch into the town, his first fief in a city of
 * that country. 魏, whose king asks for approval, does not count the newcomer among its members,
 * and choosing it files a request (提示重新申请), after which he may choose another.
 */
public class SignUpTest
{
    @Test
    public void registerCreateAMonarchChooseACountryAndEnterTheTown() throws Exception
    {
        Session.openLogin();
        // 魏's king (caocao, on the wire) asks for approval (0x1412)
        final GameServer server = Session.startToTitle();
        GameServerWireTest king = new GameServerWireTest();
        king.login(server, "caocao");
        king.post(0, 0x1412, new byte[] {1});
        for (int i = 0; i < 5; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        // the game thread sets the mode in a frame after the press
        Midp.waitFor("the registration form (mode 4)", 2000, () -> LoginScreen2.mode == 4);
        Midp.press(Session.FIRE);
        Session.type("newbie1");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Session.type("secret1");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Session.type("secret1");
        // past the phone number, the agreement and its "agree" box (ticked), to "register"
        for (int i = 0; i < 4; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the connection check", 35000, () -> HttpLoader.proxyConfigured);
        Midp.sleep(500);
        Midp.press(Session.FIRE);
        // handleRegisterResult sets the mode before it clears the keys and hides the waiting tip
        Midp.waitFor("the registration's success (mode 46)", 5000, () -> LoginScreen2.mode == 46 && !TipPanel.isTipShowing());

        // its "login" goes through the passport to the server list, and the game login finds
        // no monarch
        Midp.press(Session.FIRE);
        Midp.waitFor("the server list", 5000, () -> LoginScreen2.mode == 28);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the create-monarch screen (mode 30)", 10000, () -> LoginScreen2.mode == 30);

        // the cursor starts on the name; below it, "create"
        Midp.press(Session.FIRE);
        Session.type("\u66f9\u5b89");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.sleep(1500);
        // "created": confirming it opens the country list
        Midp.press(Session.FIRE);
        Midp.waitFor("the country list (mode 32)", 5000, () -> LoginScreen2.mode == 32);
        // the first country's detail: its king and two lords, the newcomer not among them
        Midp.press(Session.FIRE);
        Midp.waitFor("\u9b4f's cities and members", 5000, () -> CountryScreen.corpGrade == 2 && CountryScreen.corpSize == 3);
        Midp.press(Session.FIRE);
        Midp.sleep(500);
        Midp.press(Session.FIRE);
        Midp.waitFor("the request filed", 5000, () -> (Integer) MailJobsTest.read(LoginScreen2.class, "pendingAction") == 26);
        final long asked = (Long) MailJobsTest.read(LoginScreen2.class, "chosenCountryId");
        Midp.press(Session.FIRE);
        // the detail's "return", to the list
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.sleep(500);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.sleep(1500);
        // the second country's detail, its 城池 and 成员 (two cities, its king and two lords, no
        // player yet): "join", then confirm
        Midp.waitFor("the detail's cities and members", 5000, () -> server.received(0x100A) == 2 && CountryScreen.corpGrade == 2
                && CountryScreen.corpSize == 3);
        Midp.press(Session.FIRE);
        Midp.waitFor("the country chosen", 2000, () -> (Long) MailJobsTest.read(LoginScreen2.class, "chosenCountryId") != asked);
        long chosen = (Long) MailJobsTest.read(LoginScreen2.class, "chosenCountryId");
        Midp.sleep(500);
        Midp.press(Session.FIRE);
        Midp.waitFor("the town (state 6)", 15000, () -> GameStateMachine.state == 6);

        assertEquals("\u66f9\u5b89", PlayerInfo.getPlayerName());
        assertTrue(asked > 0L);
        assertEquals(chosen, PlayerInfo.getCap());
        // his first fief stands in the chosen country's capital, not in the first country's
        assertEquals("\u6210\u90fd", ItemStore.getName(GameStateLoader.getTimeAt(0)));
    }
}
