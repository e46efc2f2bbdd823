package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import server.GameServer;

/**
 * Job 36 from the town by keys against the stand-in: key 4 (the navigation bar's "君主") opens the
 * monarch's role panel (state 42) on its bag, with the prestige (声望) the ranking lists; the
 * second item, a treasure chest, opens its detail, and the left soft key opens it (0x1144): the
 * reply's copper and bag come back to the panel. The equipment tab (right) lists the piece not
 * worn with its level and stars; fire opens its detail.
 */
public class MonarchJobsTest
{
    @Test
    public void aChestOfTheBagIsOpened() throws Exception
    {
        final GameServer server = Session.enterTown("monarch");
        final long copper = PlayerInfo.getGold();
        Midp.press(Canvas.KEY_NUM4);
        Midp.waitFor("the role panel's bag (state 42)", 5000, () -> GameStateMachine.state == 42 && TabStrip.getSelectedIndex("role") == 3);
        assertEquals(3, RecordDatabase.getRecordCounts()[1]);
        // the role page's 声望 is the prestige the ranking lists (a new player's 120)
        assertEquals(120L, PlayerInfo.getTimer());
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the chest's detail", 2000, () -> CityInfoPanel.selectedIndex == 8);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the chest opened", 5000, () -> server.received(0x1144) == 1 && PlayerInfo.getGold() == copper + 500);
        assertEquals(2, RecordDatabase.getRecordCounts()[1]);

        // the equipment tab lists the piece not worn, with its level and stars; its frame is drawn
        // to the end (the bag line above the tab, in 0x7EF8C3, comes after the rows)
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the bag again", 5000, () -> CityInfoPanel.selectedIndex == 0);
        Midp.press(Session.RIGHT);
        Midp.waitFor("the equipment tab", 5000, () -> TabStrip.getSelectedIndex("role") == 4 && ListManager.getItemCount("equiment") == 1);
        final long piece = GameDataStore.getCatalogIds()[0];
        assertEquals(1, GameDataStore.getLevel(piece));
        assertEquals(0, GameDataStore.getStars(piece));
        Midp.sleep(200);
        Midp.screen().getGraphics().fillRect(0, 0, Midp.screen().getWidth(), Midp.screen().getHeight());
        Midp.waitFor("the equipment tab drawn", 5000, () -> Midp.pixelsOtherThan(Midp.screen(), 0x7EF8C3) < Midp.screen().getWidth() * Midp.screen().getHeight());
        // fire opens the piece's detail, whose back key returns to the list
        Midp.press(Session.FIRE);
        Midp.waitFor("the piece's detail", 2000, () -> CityInfoPanel.selectedIndex == 10 && CityInfoPanel.pendingCommand == 3);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the equipment list again", 5000, () -> CityInfoPanel.selectedIndex == 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }
}
