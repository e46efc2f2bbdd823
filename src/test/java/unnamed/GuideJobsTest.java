package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * The guides of a logged-in player against the stand-in (jobs 54 and 56): the growth guide of
 * state 70 and the first-fief finger tutorial of state 74.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuideJobsTest
{
    private static GameServer server;

    @BeforeClass
    public static void login() throws Exception
    {
        server = Session.enterTown("guide");
    }

    /** Job 54: the guide's request (0x1022) opens its list; a guide item tells the server (0x1023). */
    @Test
    public void a_growthGuideListsItsItemsAndReportsTheOneOpened()
    {
        // the guide's own request, as its state 5 sends it (no town entry sends it)
        GuideScreen.requestNetData();
        Midp.waitFor("the growth guide (state 70)", 5000, () -> GameStateMachine.state == 70);
        assertEquals(1, ListManager.getItemCount("listbanyou"));
        Midp.sleep(300);
        assertTrue(StartJobsTest.marks(0, 0, 240, 320) > 100);

        Midp.press(Session.FIRE);
        Midp.waitFor("the item sent", 5000, () -> server.received(0x1023) == 1);
        Midp.waitFor("the item's page", 2000, () -> GuideScreen.state == 2);
    }
}
