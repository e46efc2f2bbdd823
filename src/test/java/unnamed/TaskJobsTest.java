package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.BattleJobsTest.key;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Job 43: the task list (state 22), opened by the town's "任务" button (key 8): the list of the
 * player's tasks (0x1130; unfinished, they come unflagged), and the first task's goal, guide and
 * reward (copper) asked for by fire (0x1132) and shown in its detail. Then (jobs 27, 43) a tap on the
 * town's task panel opens the detail of the task it follows, unfinished, over the town.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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
                && AchieveTaskScreen.taskIds[0].length == 3 && AchieveTaskScreen.taskNames[0] != null
                && AchieveTaskScreen.taskNames[0][0] != null);
        assertEquals("\u5347\u7ea7\u5efa\u7b51", AchieveTaskScreen.taskNames[0][0]);
        // a new player's tasks are unfinished: the list's second run, without the finished flag
        assertEquals(0, AchieveTaskScreen.taskStatus[0][0]);

        key(Session.FIRE);
        Midp.waitFor("the task's detail", 5000, () -> AchieveTaskScreen.taskDescs[0][0] != null);
        assertEquals(1, server.received(0x1132));
        assertEquals(22, GameStateMachine.state);
        // its reward is copper, the detail's currency type -4
        java.lang.reflect.Field rewards = AchieveTaskScreen.class.getDeclaredField("taskRewards");
        rewards.setAccessible(true);
        assertEquals(-4, ((int[][][][]) rewards.get(null))[0][0][0][0]);
    }

    @Test
    public void theTownsTaskPanelOpensTheUnfinishedTaskItFollows() throws Exception
    {
        // after the task list's test its back keys lead to the town; run alone, the login does
        GameServer server = Session.startToTitle();
        if (GameStateMachine.state == 2)
            server = Session.enterTown("tasker");
        for (int i = 0; i < 2 && GameStateMachine.state == 22; i++)
            key(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6 && !TipPanel.isTipShowing());
        // the task the panel follows (0x8190), not done yet
        Midp.waitFor("the panel's task", 5000, () -> TitleJobsTest.field(CityMap.class, "taskId") != -1);
        assertEquals(0, TitleJobsTest.field(CityMap.class, "taskStatus"));
        long task = TitleJobsTest.field(CityMap.class, "taskId");
        int asked = server.received(0x1132);
        Midp.sleep(500);
        Midp.tap(CityMap.rightX + 10, CityMap.bottomY + 10);
        // onTaskInfo lays the detail out before it sets the town's state 7
        Midp.waitFor("the task's detail over the town", 5000, () -> CityMap.state == 7);
        assertEquals(asked + 1, server.received(0x1132));
        assertEquals(task, AchieveTaskScreen.taskIds[0][TitleJobsTest.field(AchieveTaskScreen.class, "itemIndex")]);
        assertEquals(6, GameStateMachine.state);
        // its only button leads back to the town
        key(Session.FIRE);
        Midp.waitFor("the town again", 5000, () -> CityMap.state == 0);
    }
}
