package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import server.GameServer;

/**
 * Job 58 against the stand-in: the town's command menu opens the friend-invite page of state 75
 * (CommandHandler), which asks for the player's friends (0x6002 -> 0xE002); its "最新动态" (0x6004
 * -> 0xE004) and its way back to the town.
 */
public class InviteJobsTest
{
    @Test
    public void theInvitePageListsFriendsAndShowsTheLatestNews() throws Exception
    {
        final GameServer server = Session.enterTown("inviter");
        // the player's country comes with the login (states above 71 need one)
        Midp.waitFor("the player's country", 5000, () -> SessionConfig.getEventTime() != -1L);
        // the command menu's eighth row; the page waits behind a loading tip until its data
        // comes (onFriendData closes the tip, then lays the page out)
        Midp.waitFor("the town's dialogs closed", 10000, () -> !TipPanel.isTipShowing());
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the command menu", 5000, () -> CityMap.state == 1);
        OptionsJobsTest.press(Session.DOWN, 7);
        Midp.press(Session.FIRE);
        Midp.waitFor("the invite page", 5000, () -> TitleJobsTest.field(CommandHandler.class, "state") == 1);
        assertEquals(75, GameStateMachine.state);
        assertEquals(1, server.received(0x6002));
        assertEquals(2, ListManager.getItemCount("iteminvitefriend"));

        // "邀请密友", "查看密友邀请步骤", "最新动态", "返回"
        OptionsJobsTest.press(Session.DOWN, 2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the news asked for", 5000, () -> server.received(0x6004) == 1);
        Midp.waitFor("the news listed", 5000, () -> ListManager.getItemCount("itemlistnews") == 3);
        assertEquals(2, TitleJobsTest.field(CommandHandler.class, "state"));

        // a news entry passes the focus to "返回", which leads to the page (its buttons laid out
        // anew) and then to the town
        Midp.press(Session.FIRE);
        Midp.press(Session.FIRE);
        Midp.waitFor("the invite page again", 2000, () -> TitleJobsTest.field(CommandHandler.class, "state") == 1);
        OptionsJobsTest.press(Session.DOWN, 3);
        Midp.press(Session.FIRE);
        Midp.waitFor("the town", 2000, () -> GameStateMachine.state == 6);
    }
}
