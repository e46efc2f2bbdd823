package unnamed;


import org.junit.Test;

import server.GameServer;

/**
 * Job 25 from the town: the game server restarts and no longer knows the session, so it answers
 * the next request (the heartbeat, at the latest) with -1; the client shows the service status tip
 * (state -1), and confirming it goes back to the account login (state 4).
 */
public class ServiceStatusJobTest
{
    @Test
    public void aRestartedServerSendsThePlayerBackToTheLogin() throws Exception
    {
        GameServer first = Session.enterTown("keeper");
        first.stop();
        GameServer restarted = GameServer.start(first.port());
        try
        {
            // showServiceStatus sets the state before it shows the tip
            Midp.waitFor("the service status tip (state -1)", 45000, () -> GameStateMachine.state == -1
                    && LocaleStrings.localize(2209, "di_\u670d\u52a1\u542f\u52a8", null).equals(TipPanel.getTipMessage()));
            Midp.sleep(300);
            Midp.press(Session.FIRE);
            Midp.waitFor("the account login (state 4)", 5000, () -> GameStateMachine.state == 4);
        }
        finally
        {
            restarted.stop();
        }
    }
}
