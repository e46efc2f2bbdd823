package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/**
 * Job 42, the dungeons, from the town: the guide's dungeon item (GuideScreen.handleAction, type 1;
 * the guide itself has no opener in the tree) starts the panel, which asks for the team state
 * (0x1938) and the chapters (0x1930) and shows them in state 69; fire opens a chapter's stages
 * and a stage's detail, whose "攻略" asks for the stage's clear records (0x193C): none yet, and
 * its return button leads back to the detail.
 */
public class DungeonJobsTest
{
    @Test
    public void chaptersStageDetailAndItsClearRecords() throws Exception
    {
        final GameServer server = Session.enterTown("walker");
        BattleResultPanel.startSession(2);
        Midp.waitFor("the chapters (state 69)", 5000, () -> GameStateMachine.state == 69
                && ListManager.getItemCount("copyunitelist") == 2);
        assertEquals(1, server.received(0x1938));

        Midp.press(Session.FIRE);
        Midp.waitFor("the chapter's stages", 2000, () -> BattleResultPanel.actionKind == 2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the stage's detail", 2000, () -> BattleResultPanel.actionKind == 3);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the clear records", 5000, () -> server.received(0x193C) == 1
                && ListManager.getList("copyergongluelist") != null);
        assertEquals(9, BattleResultPanel.actionKind);
        assertEquals(0, ListManager.getItemCount("copyergongluelist"));

        Midp.press(Session.FIRE);
        Midp.waitFor("the detail again", 2000, () -> BattleResultPanel.actionKind == 3);
    }
}
