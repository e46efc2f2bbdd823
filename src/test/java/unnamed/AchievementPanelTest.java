package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The achievement panel of state 66: a page of the list, a reached achievement claimed by keys,
 * and the tip of a pushed achievement giving GameStateMachine its prevState back.
 */
public class AchievementPanelTest {
    private static final int DOWN = 2;
    private static final int FIRE = 65536;

    @BeforeClass
    public static void setUp() {
        Midp.boot();
    }

    @Test
    public void reachedAchievementOfTheListIsClaimedByKeys() throws Exception {
        TipPanel.setTipVisible(false);
        PacketBatch.flush();
        GameStateMachine.setState(66);
        AchievementPanel.setTabType(0);
        AchievementPanel.enterPanel(0);

        // the first frame asks for page 1 of the tab
        AchievementPanel.tick();
        DataInputStream list = (DataInputStream) CityMapTest.requests().get(new Integer(0x1180));
        assertNotNull(list);
        assertEquals(0, list.readByte());
        assertEquals(1, list.readShort());

        AchievementPanel.onPacket8180(new TestStream().b(0).s(1, 1).b(2)
                .l(11L).u("Farmer").b(1)
                .l(12L).u("Builder").b(2).open("achieve"));
        assertEquals(12L, AchievementPanel.achieveRecords[1]);

        press(DOWN);
        AchievementPanel.tick();
        press(FIRE);
        AchievementPanel.tick();
        assertEquals(12L, ((DataInputStream) CityMapTest.requests().get(new Integer(0x1184))).readLong());

        // the detail of a reward waiting to be claimed opens with the claim button focused
        AchievementPanel.onPacket8184(new TestStream().l(12L).b(2).u("Builder").u("Build ten houses").open("detail"));
        press(FIRE);
        AchievementPanel.tick();
        // the claim goes out as the task panel's reward request
        DataInputStream claim = (DataInputStream) CityMapTest.requests().get(new Integer(0x1134));
        assertNotNull(claim);
        assertEquals(12L, claim.readLong());
        assertEquals(0, claim.readByte());
    }

    @Test
    public void unopenedAchievementHasNoDetailToAskFor() throws Exception {
        TipPanel.setTipVisible(false);
        PacketBatch.flush();
        AchievementPanel.setTabType(1);
        AchievementPanel.enterPanel(0);
        AchievementPanel.tick();
        assertEquals(1, ((DataInputStream) CityMapTest.requests().get(new Integer(0x1180))).readByte());
        AchievementPanel.onPacket8180(new TestStream().b(1).s(1, 1).b(1).l(31L).u("Hidden").b(0).open("closed"));

        press(FIRE);
        AchievementPanel.tick();
        assertNull(CityMapTest.requests().get(new Integer(0x1184)));
        assertFalse(TipPanel.tipVisible);
    }

    @Test
    public void pushedAchievementShowsTheTipThatGivesThePreviousStateBack() throws Exception {
        GameStateMachine.setState(9);
        GameStateMachine.setPrevState(6);
        AchievementPanel.onPacket818B(new TestStream().b(1).l(40L).u("Explorer").open("reached"));
        assertTrue(AchievementPanel.shouldRequestList());

        // what GameStateMachine.tick does for a state above 4
        AchievementPanel.setPendingAction(GameStateMachine.getPrevState());
        GameStateMachine.setPrevState(GameStateMachine.getState());
        AchievementPanel.resetPanel();
        AchievementPanel.setIdleScreen(0);
        assertTrue(AchievementPanel.isTipShowing());
        assertFalse(AchievementPanel.shouldRequestList());

        // untouched, the tip closes once its time is up
        AchievementPanel.updateTip();
        assertFalse(AchievementPanel.isTipShowing());
        assertEquals(6, GameStateMachine.getPrevState());
        assertEquals(9, GameStateMachine.getState());
    }

    // the bits MainCanvas.keyPressed sets for the key, read back by WindowRegistry.isKeyPressed;
    // lists and menus repeat a held key at most every 150 ms
    private static void press(int keys) throws Exception {
        Thread.sleep(200L);
        Midp.keys(keys);
    }
}
