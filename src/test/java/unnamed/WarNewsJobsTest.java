package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.BattleJobsTest.deployed;
import static unnamed.BattleJobsTest.enterBattle;
import static unnamed.BattleJobsTest.key;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import server.GameServer;

/**
 * Job 40: the war news (军情, state 32), opened by the town's first menu button (key 6). It asks
 * for the marches (0x1600) and lists the battle that a stage's challenge started; the battle's
 * popup "观战" enters it again (0x1702, state 14). Once the battle is over, the sync sends the war
 * news again, without it.
 */
public class WarNewsJobsTest
{
    @Test
    public void theWarNewsListAFightingMarchAndWatchIt() throws Exception
    {
        // a battle by the user's keys: "攻防", the first stage, then back to the town
        final GameServer server = enterBattle("scout");
        // the march over, the battle is fought: the war news shows it as fighting
        Midp.waitFor("the armies at the front", 15000, () -> deployed(0));
        int tasks = server.received(0x1190);
        key(Session.SOFT_RIGHT);
        key(Session.SOFT_LEFT);
        // ResourceLoader sets state 6 before CityMap.enterCityMap and the keys cleared; its task request follows them
        Midp.waitFor("the town (state 6)", 10000, () -> GameStateMachine.state == 6 && server.received(0x1190) > tasks);

        key(Canvas.KEY_NUM6);
        Midp.waitFor("the war news (state 32)", 5000, () -> GameStateMachine.state == 32);
        Midp.waitFor("the march in the list", 10000, () -> GameData2.getIds() != null && GameData2.getIds().length == 1);
        assertEquals(1, server.received(0x1600));
        int asked = server.received(0x1702);
        // the row's popup, then its "观战"
        key(Session.FIRE);
        key(Session.FIRE);
        Midp.waitFor("the battle watched (state 14)", 10000, () -> GameStateMachine.state == 14);
        Midp.waitFor("its field asked for", 5000, () -> server.received(0x1702) > asked);
        // the battle over, a sync brings the war news again, without it
        Midp.waitFor("the war news without the battle", 90000, () -> GameData2.getIds() != null && GameData2.getIds().length == 0);
        assertEquals(1, server.received(0x1600));
    }
}
