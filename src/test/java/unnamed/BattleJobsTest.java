package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import server.GameServer;

/**
 * Job 39: the real-time battle (state 14), entered as a city-attack stage's challenge enters it
 * (the town's "攻防" button, state 60, fire on the first stage): the armies march, take their
 * cells, and a general is ordered by keys to strike one enemy (0x1704), while the field is
 * brought up to date every 2 s (0x1702) with the blows struck.
 */
public class BattleJobsTest
{
    @Test
    public void aGeneralOnTheFieldIsOrderedToStrikeAnEnemy() throws Exception
    {
        final GameServer server = enterBattle("marshal");
        Midp.waitFor("both sides in their cells", 15000, () -> deployed(0) && deployed(1));
        assertTrue(Midp.pixelsOtherThan(Midp.screen(), 0xFFFFFF) > 0);

        // the first general stands in the middle lane: its menu, "单体攻击", the first enemy (the left
        // soft key picks it where fire would only bring the camera to it), confirm
        key(Session.DOWN);
        key(Session.DOWN);
        key(Session.FIRE);
        key(Session.DOWN);
        key(Session.DOWN);
        key(Session.FIRE);
        key(Session.SOFT_LEFT);
        key(Session.SOFT_LEFT);
        Midp.waitFor("the order at the server", 5000, () -> server.received(0x1704) == 1);
        // the resyncs (0x1702) bring the blows that follow: the soldiers on the field go down
        int before = troopsOnTheField();
        Midp.waitFor("the next blows", 8000, () -> troopsOnTheField() < before);
        assertEquals(14, GameStateMachine.state);
    }

    /** Logs in and starts a battle by the user's keys: "攻防", the first stage's challenge. */
    static GameServer enterBattle(String user) throws Exception
    {
        final GameServer server = Session.enterTown(user);
        Midp.waitFor("the town's dialogs closed", 10000, () -> !TipPanel.isTipShowing());
        Midp.sleep(500);
        key(Canvas.KEY_NUM5);
        Midp.waitFor("the stages (state 60)", 5000, () -> ListManager.getItemCount("hurdlelist") > 0);
        key(Session.FIRE);
        Midp.waitFor("the battle (state 14)", 10000, () -> GameStateMachine.state == 14);
        return server;
    }

    static int troopsOnTheField()
    {
        int sum = 0;
        for (int i = 0; i < BattleController.unitIds.length; i++)
            if (BattleController.unitIds[i] >= 0L)
                sum += BattleController.unitTroops[i];
        return sum;
    }

    // whether a unit of the side stands in a cell of the field (BattleController's grid)
    static boolean deployed(int side)
    {
        try
        {
            Field grid = BattleController.class.getDeclaredField("siegeGrid");
            grid.setAccessible(true);
            long[][][] cells = (long[][][]) grid.get(null);
            for (int row = 0; cells != null && row < cells[side].length; row++)
                for (int cell = 0; cell < cells[side][row].length; cell++)
                    if (cells[side][row][cell] >= 0L)
                        return true;
            return false;
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    // a key, and the frames that menus and dialogs take to follow it
    static void key(int code)
    {
        Midp.press(code);
        Midp.sleep(300);
    }
}
