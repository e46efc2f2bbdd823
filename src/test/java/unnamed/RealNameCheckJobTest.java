package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/**
 * Job 24 from the town by keys: the anti-addiction notice that a heartbeat's sync carries
 * (AccountStore's pending message; the stand-in's sync carries none, so the test leaves it
 * where PacketPoller does) opens state 68; "认证" opens the form, name and ID number are typed,
 * the local ID check passes and the server checks them (0x1024 -> 0x8024).
 */
public class RealNameCheckJobTest
{
    @Test
    public void theRealNameFormSendsANameAndIdTheServerAccepts() throws Exception
    {
        GameServer server = Session.enterTown("minor");
        // the first sync carries no notice and would clear the one put in below
        Session.firstSync();
        AccountStore.setMode((byte) 0);
        AccountStore.setPendingMessage("\u60a8\u8fd8\u672a\u8fdb\u884c\u9632\u6c89\u8ff7\u8ba4\u8bc1");
        Midp.waitFor("the notice (state 68)", 5000, () -> GameStateMachine.state == 68 && GameStateMachine.subState == 1);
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
        Midp.waitFor("the server's answer", 10000, () -> GameStateMachine.state == 4);
        assertEquals(1, server.received(0x1024));
        assertTrue(TipPanel.getTipMessage().startsWith("\u60a8\u5df2\u6210\u529f\u901a\u8fc7"));
    }
}
