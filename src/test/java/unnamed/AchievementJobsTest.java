package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.BattleJobsTest.key;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import server.GameServer;

/**
 * Job 44: the tip of an achievement just reached (0x818B, pushed with the task list's reply) opens
 * by itself over the screen; a tap on it opens the achievement panel (state 66) on the reached
 * ones (0x1180), whose first row's detail (0x1184) claims its reward (0x1134) and the points go up.
 */
public class AchievementJobsTest
{
    @Test
    public void theTipOfAReachedAchievementOpensThePanelWhereItsRewardIsClaimed() throws Exception
    {
        final GameServer server = Session.enterTown("achiever");
        Midp.waitFor("the town's dialogs closed", 10000, () -> !TipPanel.isTipShowing());
        Midp.sleep(500);
        key(Canvas.KEY_NUM8);
        Midp.waitFor("the achievement's tip", 5000, () -> AchievementPanel.isTipShowing());

        Midp.tap(Midp.screen().getWidth() / 2, Midp.screen().getHeight() / 3);
        Midp.waitFor("the achievement panel (state 66)", 5000, () -> GameStateMachine.state == 66);
        Midp.waitFor("the reached achievement's row", 5000, () -> AchievementPanel.achieveRecords != null
                && AchievementPanel.achieveRecords.length == 1);
        assertEquals(0, AchievementPanel.points);

        key(Session.FIRE);
        // the request is counted before its reply opens the detail (unless the tap on the tip has
        // already opened and claimed it)
        Midp.waitFor("its detail asked for", 5000, () -> server.received(0x1184) == 1
                && ((Boolean) MailJobsTest.read(AchievementPanel.class, "detailOpen") || server.received(0x1134) == 1));
        Midp.sleep(500);
        // the detail of a reward to claim opens with its claim button focused
        key(Session.FIRE);
        Midp.waitFor("the reward claimed", 5000, () -> server.received(0x1134) == 1);
        Midp.waitFor("the points of the summary", 5000, () -> AchievementPanel.points == 10);
    }
}
