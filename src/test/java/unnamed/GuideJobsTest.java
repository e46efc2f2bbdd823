package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * The guides of a new role against the stand-in (jobs 57, 54 and 56), signed up by keys as
 * SignUpTest does it: the overlay step guide that its first entry to the town starts, the growth
 * guide of state 70 from the town's command menu, and the first-fief finger tutorial of state 74.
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
     * Job 57: the new role's first entry to the town starts the step guide at its first step; fire
     * goes on to the next one, the last lights the task button, and fire on it ends the guide.
     */
    @Test
    public void a1_stepGuideLeadsTheNewRoleThroughTheTown()
    {
        Midp.waitFor("the step guide", 5000, () -> GuideManager.isActive());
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

    /**
     * Job 56: a new role's first entry to the fief map starts the finger tutorial; its lines go on
     * by taps, its highlights lead to the farm's build, which reaches the server (0x1200).
     */
    @Test
    public void b_fingerTutorialLeadsToTheFirstBuild() throws Exception
    {
        // the player's country comes with the login (states above 71 need one)
        Midp.waitFor("the player's country", 5000, () -> SessionConfig.getEventTime() != -1L);
        // as LoginScreen.onLoginResult marks a new role, and ResourceLoader's scene 0 opens the map
        TutorialGuide.stage = -100;
        FiefMapScreen.enterMap(GameStateLoader.getIdAt(0));
        Midp.waitFor("the tutorial (state 74)", 5000, () -> GameStateMachine.state == 74);
        assertEquals(0, TutorialGuide.stage);
        for (int line = 1; line <= 4; line++) {
            final int next = line;
            Midp.sleep(1500);
            Midp.tap(120, 160);
            Midp.waitFor("line " + next, 2000, () -> TitleJobsTest.field(TutorialGuide.class, "step") == next);
        }
        Midp.sleep(1500);
        Midp.tap(120, 160);
        tapHighlight();
        Midp.waitFor("the farm task", 2000, () -> TitleJobsTest.field(TutorialGuide.class, "step") == 5);
        Midp.press(Session.FIRE);
        Midp.waitFor("the farm's place", 2000, () -> TitleJobsTest.field(TutorialGuide.class, "step") == 6);
        tapHighlight();
        Midp.waitFor("the build button", 2000, () -> TitleJobsTest.field(TutorialGuide.class, "step") == 7);
        tapHighlight();
        Midp.waitFor("the build sent", 5000, () -> server.received(0x1200) == 1);
        assertEquals(8, TitleJobsTest.field(TutorialGuide.class, "step"));
    }

    /** Taps the middle of the rectangle the tutorial highlights. */
    private static void tapHighlight() throws Exception
    {
        java.lang.reflect.Field field = TutorialGuide.class.getDeclaredField("rect");
        field.setAccessible(true);
        short[] rect = (short[]) field.get(null);
        Midp.sleep(300);
        Midp.tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
    }
}
