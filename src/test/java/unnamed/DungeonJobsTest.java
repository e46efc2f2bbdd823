package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/**
 * Job 42, the dungeons, from the town: the command menu's growth guide (state 70) lists its
 * dungeon item, whose page's "现在就取" (GuideScreen.handleAction, type 1) starts the panel, which
 * asks for the team state (0x1938) and the chapters (0x1930) and shows them in state 69; fire
 * opens a chapter's stages and a stage's detail, whose "攻略" asks for the stage's clear records
 * (0x193C): none yet, and its return button leads back to the detail.
 */
public class DungeonJobsTest
{
    @Test
    public void chaptersStageDetailAndItsClearRecords() throws Exception
    {
        final GameServer server = Session.enterTown("walker");
        Midp.waitFor("the town's dialogs closed", 10000, () -> !TipPanel.isTipShowing());
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the command menu", 5000, () -> CityMap.state == 1);
        OptionsJobsTest.press(Session.DOWN, 6);
        Midp.press(Session.FIRE);
        Midp.waitFor("the growth guide's item", 5000, () -> GameStateMachine.state == 70
                && ListManager.getItemCount("listbanyou") == 1);
        // the item's page opens with "现在就取" selected
        Midp.press(Session.FIRE);
        Midp.waitFor("the item's page", 5000, () -> GuideScreen.state == 2);
        Midp.press(Session.FIRE);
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
