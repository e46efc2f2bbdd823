package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/**
 * Job 23 in UI mode 1 by keys against the stand-in: from the hub's "选择区服" the whole list's
 * challenge server (kind 0) asks the passport for the account's roles (type 101), a role and
 * its target are chosen and the transfer is asked for (type 102, /moveData); logging in on the
 * target then shows the transfer under way (0x8926), which is cancelled (0x1928).
 */
public class ServerTransferJobTest
{
    @Test
    public void aRoleIsTransferredToTheChallengeServerThenCancelled() throws Exception
    {
        GameServer server = ModeOneLoginJobsTest.startInModeOne();
        ModeOneLoginJobsTest.loginToHub("mover");
        // "选择区服", two above "进入游戏"; then the tab of the whole list, its last server
        Midp.press(Session.UP);
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the server list (LoginScreen state 5)", 5000, () -> LoginScreen.state == 5);
        Midp.sleep(1000);
        Midp.press(Session.RIGHT);
        Midp.waitFor("the whole list", 5000, () -> ListManager.getItemCount("servicelist") == 3);
        for (int i = 0; i < 3 && ListManager.getSelected("servicelist") < 2; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the roles to transfer (state 9, stage 5)", 10000, () -> LoginScreen.state == 9 && LoginScreen.menuStage == 5);
        assertEquals("mover", ((String[]) ModeOneLoginJobsTest.field("characterNames"))[0]);
        Midp.waitFor("the list drawn", 3000, ModeOneLoginJobsTest::drawn);
        Midp.press(Session.FIRE);
        Midp.waitFor("the target servers (stage 2)", 5000, () -> LoginScreen.menuStage == 2);
        Midp.sleep(1000);
        Midp.press(Session.FIRE);
        Midp.waitFor("the confirmation (stage 3)", 5000, () -> LoginScreen.menuStage == 3);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the transfer asked for (stage 6)", 10000, () -> LoginScreen.menuStage == 6);
        Midp.sleep(300);
        // logging in on the target: the server answers with the transfer under way
        Midp.press(Session.FIRE);
        Midp.waitFor("the transfer under way (state 11)", 10000, () -> LoginScreen.state == 11);
        Midp.sleep(300);
        // "取消转服", then yes
        Midp.press(Session.FIRE);
        Midp.waitFor("the cancel question", 5000, () -> LoginScreen.inputMode == 2);
        Midp.sleep(300);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the server's answer", 10000, () -> LoginScreen.inputMode == 3);
        assertEquals(1, server.received(0x1928));
        assertTrue(TipPanel.getTipMessage().startsWith("\u8f6c\u670d\u5df2\u53d6\u6d88"));
    }
}
