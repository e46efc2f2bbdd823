package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import server.GameServer;

/**
 * Job 41, the city attack and defence stages, from the town: key 5 (the navigation bar's "攻防")
 * opens state 60, which asks for the attack stages (0x1900) and lists them, and the right soft key
 * leads back to the town. A stage's challenge (0x1904) starts the battle of BattleJobsTest.
 */
public class CityBattleJobsTest
{
    @Test
    public void theStagesFromTheTownAndBack() throws Exception
    {
        final GameServer server = Session.enterTown("walker");
        Midp.sleep(500);
        int[] town = pixels();
        Midp.press(Canvas.KEY_NUM5);
        Midp.waitFor("the stages (state 60)", 5000, () -> GameStateMachine.state == 60
                && ListManager.getItemCount("hurdlelist") == 5);
        assertEquals(1, server.received(0x1900));
        Midp.sleep(200);
        // the rows are drawn over the dimmed town
        int[] stages = pixels();
        int changed = 0;
        for (int i = 0; i < town.length; i++)
            changed += town[i] != stages[i] ? 1 : 0;
        assertTrue(changed > town.length / 2);

        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    /** The list's part of the screen. */
    private static int[] pixels()
    {
        int[] argb = new int[220 * 200];
        Midp.screen().getRGB(argb, 0, 220, 10, 40, 220, 200);
        return argb;
    }
}
