package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * The guides of a new role against the stand-in (jobs 57 and 54), signed up by keys as SignUpTest
 * does it: the overlay step guide that its first entry to the town starts, a battle (job 39) after
 * it, and the growth guide of state 70 from the town's command menu. (The first-fief finger tutorial of UI mode 1, job 56, is
 * in ModeOneLoginJobsTest.)
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuideJobsTest
{
    private static GameServer server;

    @BeforeClass
    public static void login() throws Exception
    {
        new SignUpTest().registerCreateAMonarchChooseACountryAndEnterTheTown();
        server = Session.startToTitle();
    }

    /**
     * Job 57: the new role's first entry to the town starts the step guide at its first step (the
     * real-name notice that comes with the first sync is closed first); fire goes on to the next
     * one, the last lights the task button, and fire on it ends the guide.
     */
    @Test
    public void a1_stepGuideLeadsTheNewRoleThroughTheTown()
    {
        Midp.waitFor("the step guide", 5000, () -> GuideManager.isActive());
        assertEquals(0, TitleJobsTest.field(GuideManager.class, "currentIndex"));
        // the new account's first sync brings the real-name notice over it: "关闭" returns to the town
        Midp.waitFor("the real-name notice", 25000, () -> GameStateMachine.state == 68 && GameStateMachine.subState == 1);
        Midp.sleep(300);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
        assertEquals(0, TitleJobsTest.field(GuideManager.class, "currentIndex"));
        for (int step = 1; step < 3; step++)
        {
            final int next = step;
            Midp.press(Session.FIRE);
            Midp.waitFor("step " + next, 2000, () -> TitleJobsTest.field(GuideManager.class, "currentIndex") == next);
        }
        Midp.press(Session.FIRE);
        Midp.waitFor("the guide's end", 2000, () -> !GuideManager.isActive());
        assertEquals(6, GameStateMachine.state);
    }

    /**
     * Job 39 after the step guide's end: the battle of the first city-attack stage (the town's
     * "攻防", state 60) draws none of the guide, whose last highlight (in 0x7EF8C3) it drew; the
     * battle's end returns to the town.
     */
    @Test
    public void a1b_battleAfterTheGuideDrawsNoneOfIt()
    {
        BattleJobsTest.key(Canvas.KEY_NUM5);
        Midp.waitFor("the stages (state 60)", 5000, () -> ListManager.getItemCount("hurdlelist") > 0);
        BattleJobsTest.key(Session.FIRE);
        Midp.waitFor("the battle (state 14)", 10000, () -> GameStateMachine.state == 14);
        Midp.waitFor("both sides in their cells", 15000, () -> BattleJobsTest.deployed(0) && BattleJobsTest.deployed(1));
        short[] box = ((short[][]) MailJobsTest.read(GuideManager.class, "dialogBounds"))[TitleJobsTest.field(GuideManager.class, "currentIndex")];
        int[] edge = new int[box[2]];
        Midp.screen().getRGB(edge, 0, box[2], box[0], box[1], box[2], 1);
        for (int rgb : edge)
            assertNotEquals(0x7EF8C3, rgb & 0xFFFFFF);

        Midp.waitFor("the battle's end", 90000, () -> String.valueOf(TipPanel.getTipMessage()).startsWith("\u63d0\u793a\u6218\u6597\u7ed3\u675f"));
        BattleJobsTest.key(Session.FIRE);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    /** Job 54: the guide's request (0x1022) opens its list; a guide item tells the server (0x1023). */
    @Test
    public void a2_growthGuideListsItsItemsAndReportsTheOneOpened()
    {
        // the town's command menu (left soft key): its seventh row asks for the guide
        Midp.waitFor("the town's dialogs closed", 10000, () -> !TipPanel.isTipShowing());
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the command menu", 5000, () -> CityMap.state == 1);
        OptionsJobsTest.press(Session.DOWN, 6);
        Midp.press(Session.FIRE);
        Midp.waitFor("the growth guide (state 70)", 5000, () -> GameStateMachine.state == 70);
        Midp.waitFor("its item listed", 2000, () -> ListManager.getItemCount("listbanyou") == 1);
        // its title, the reply's, over the middle of the town's top bar
        Midp.waitFor("the guide's title", 2000, () -> StartJobsTest.marks(80, 0, 90, 16) > 20);

        Midp.press(Session.FIRE);
        Midp.waitFor("the item sent", 5000, () -> server.received(0x1023) == 1);
        Midp.waitFor("the item's page", 2000, () -> GuideScreen.state == 2);
    }
}
