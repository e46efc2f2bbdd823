package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import server.GameServer;

/**
 * Job 59: the heartbeat (0x1110) that keeps the game session, sent from the town on but never
 * from the login screens, and its sync (0x8110) read to the end.
 */
public class HeartbeatTest
{
    @Test
    public void theHeartbeatGoesOutFromTheTownOnly() throws Exception
    {
        final GameServer server = Session.startToTitle();
        Session.openLogin();
        Session.passportLogin("walker", "secret");
        Midp.sleep(1000);
        assertEquals(0, server.received(0x1110));

        Midp.press(Session.FIRE);
        Midp.waitFor("the town (state 6)", 30000, () -> GameStateMachine.state == 6);
        Midp.waitFor("a heartbeat", 5000, () -> server.received(0x1110) == 1);
        // its reply is read to the end: the poller frees its hosts only after a whole reply
        Midp.waitFor("the reply read", 5000, () -> !PacketPoller.busy[0] && !PacketPoller.busy[1]);
        assertEquals(6, GameStateMachine.state);
        assertEquals(1, server.received(0x1110));
    }
}
