package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import server.GameServer;

/**
 * Job 41, the city attack and defence stages, from the town: key 5 (the navigation bar's "攻防")
 * opens state 60, which asks for the attack stages (0x1900) and lists them; the right key turns
 * to the defence stages and the left key back, and the right soft key leads back to the town. A
 * stage's challenge (0x1904) starts the battle of BattleJobsTest.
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

        // the right key goes on from the attack stages' last page to the defence stages, the left key back
        final Object attack = panel("hurdleIds");
        Midp.press(Session.RIGHT);
        Midp.waitFor("the defence stages", 5000, () -> server.received(0x1900) == 2 && panel("hurdleIds") != attack
                && ListManager.getItemCount("hurdlelist") == 5);
        assertEquals(1, panel("side"));
        final Object defence = panel("hurdleIds");
        Midp.press(Session.LEFT);
        Midp.waitFor("the attack stages again", 5000, () -> server.received(0x1900) == 3 && panel("hurdleIds") != defence
                && ListManager.getItemCount("hurdlelist") == 5);
        assertEquals(0, panel("side"));

        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    /** A field of the panel, which keeps its side and stages to itself. */
    private static Object panel(String name)
    {
        try
        {
            Field f = CityBattlePanel.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The list's part of the screen. */
    private static int[] pixels()
    {
        int[] argb = new int[220 * 200];
        Midp.screen().getRGB(argb, 0, 220, 10, 40, 220, 200);
        return argb;
    }
}
