package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/**
 * Job 24 from the program's start by keys: an account registered from the login screen (the
 * path of SignUpTest, up to the town) is not real-name checked, so the first sync after its game
 * login carries the stand-in's notice in AccountStore's section, which opens state 68; "认证"
 * opens the form, name and ID number are typed, the local ID check passes and the stand-in
 * accepts them (0x1024 -> 0x8024); its notice (sub-state 4) leads back to the town.
 */
public class RealNameCheckJobTest
{
    @Test
    public void aNewAccountsNoticeOpensTheFormWhoseCheckPassesBackToTheTown() throws Exception
    {
        GameServer server = Session.startToTitle();
        new SignUpTest().registerCreateAMonarchChooseACountryAndEnterTheTown();
        Midp.waitFor("the notice (state 68)", 10000, () -> GameStateMachine.state == 68 && GameStateMachine.subState == 1);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the form", 5000, () -> GameStateMachine.subState == 2);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Session.type("\u674e\u56db");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Session.type("110105199003071234");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        // onFcmVerifyResult shows the stand-in's answer before it sets the sub-state
        Midp.waitFor("the server's answer", 10000, () -> GameStateMachine.subState == 4);
        assertEquals(1, server.received(0x1024));
        assertTrue(TipPanel.getTipMessage().startsWith("\u60a8\u5df2\u6210\u529f\u901a\u8fc7"));
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the town again (state 6)", 5000, () -> GameStateMachine.state == 6);
    }
}
