package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.BattleJobsTest.key;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import server.GameServer;

/**
 * Job 43: the task list (state 22), opened by the town's "任务" button (key 8): the list of the
 * player's tasks (0x1130), and the first task's goal, guide and reward asked for by fire (0x1132)
 * and shown in its detail.
 */
public class TaskJobsTest
{
    @Test
    public void theTaskListAndTheFirstTasksDetail() throws Exception
    {
        final GameServer server = Session.enterTown("tasker");
        Midp.waitFor("the town's dialogs closed", 10000, () -> !TipPanel.isTipShowing());
        Midp.sleep(500);
        key(Canvas.KEY_NUM8);
        Midp.waitFor("the task list (state 22)", 5000, () -> GameStateMachine.state == 22);
        // readTaskList makes the arrays, then each category's, then reads each row's id before its name
        Midp.waitFor("its rows", 5000, () -> AchieveTaskScreen.taskIds != null && AchieveTaskScreen.taskIds[0] != null
                && AchieveTaskScreen.taskIds[0].length == 2 && AchieveTaskScreen.taskNames[0] != null
                && AchieveTaskScreen.taskNames[0][0] != null);
        assertEquals("\u5347\u7ea7\u5efa\u7b51", AchieveTaskScreen.taskNames[0][0]);

        key(Session.FIRE);
        Midp.waitFor("the task's detail", 5000, () -> AchieveTaskScreen.taskDescs[0][0] != null);
        assertEquals(1, server.received(0x1132));
        assertEquals(22, GameStateMachine.state);
    }
}
