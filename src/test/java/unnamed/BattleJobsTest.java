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
 * brought up to date every 2 s (0x1702) with the blows struck. The soldiers the battle cost lie
 * half wounded in the fief (job 30): the next sync lists them on the fief screen's wounded tab,
 * whose row's "治疗全部" asks their price (0x1231) and the copper heal (0x1230) makes them idle.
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

        Midp.waitFor("the battle's end", 90000, () -> String.valueOf(TipPanel.getTipMessage()).startsWith("\u63d0\u793a\u6218\u6597\u7ed3\u675f"));
        key(Session.FIRE);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
        Midp.waitFor("the wounded (the sync)", 30000, () -> GameStateLoader.getRowBytes2(0).length > 0);
        int type = GameStateLoader.getRowBytes2(0)[0];
        int wounded = GameStateLoader.getRowInt2(0, 0);
        int idle = GameStateLoader.findRowInt(0, type);
        // the monarch's panel (key 4), its fief row: the fief screen, whose fourth tab right is the wounded
        key(Canvas.KEY_NUM4);
        for (int i = 0; i < 3 && TabStrip.getSelectedIndex("role") != 0; i++)
            key(Session.LEFT);
        for (int i = 0; i < 8 && ListManager.getSelected("info") != 9; i++)
            key(Session.DOWN);
        key(Session.FIRE);
        Midp.waitFor("the fief screen (state 12)", 5000, () -> GameStateMachine.state == 12);
        for (int i = 0; i < 4; i++)
            key(Session.RIGHT);
        Midp.waitFor("the wounded tab", 5000, () -> ListManager.getItemCount("woundlist") > 0);
        key(Session.FIRE);
        key(Session.FIRE);
        Midp.waitFor("the price (0x1231)", 5000, () -> server.received(0x1231) == 1
                && (Long) MailJobsTest.read(FiefScreen.class, "copperAmount") > 0L);
        // its 现有黄金 line is the gold (a new player's 100), not the copper
        assertTrue(String.valueOf(MailJobsTest.read(FiefScreen.class, "cachedReport")).contains("\u73b0\u6709\u9ec4\u91d1100\n"));
        key(Session.FIRE);
        Midp.waitFor("the healed idle (0x1230)", 5000, () -> server.received(0x1230) == 1
                && GameStateLoader.findRowInt2(0, type) == 0 && GameStateLoader.findRowInt(0, type) == idle + wounded);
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
