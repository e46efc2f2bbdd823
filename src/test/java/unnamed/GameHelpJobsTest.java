package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Screens that a game reply or an in-game menu opens and that then need no server (jobs 7 and
 * 55): the "动画演示" placeholder of state 1 and the help menu of state 62.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameHelpJobsTest {
    private static final int FIRE = -5;
    private static final int SOFT_RIGHT = -7;

    @BeforeClass
    public static void start() {
        Midp.start("main.MainMIDlet");
        Midp.waitFor("the title", 15000, () -> GameStateMachine.state == 2);
    }

    /** Job 7: the 0x814D reply (PacketPoller's handler) shows the placeholder; a tap opens the login. */
    @Test
    public void a_countryTimerReplyShowsThePlaceholderUntilATap() throws Exception {
        CountryScreen.onTimerTick(new TestStream().l(5L).u("").open("timer"));
        DataReader.closeInput("timer");
        assertEquals(1, GameStateMachine.state);
        Midp.waitFor("the placeholder text", 2000, () -> StartJobsTest.marks(100, 100, 100, 20) > 20);
        assertEquals(5L, SessionConfig.getEventTime());

        Midp.tap(120, 160);
        Midp.waitFor("the login", 2000, () -> GameStateMachine.state == 4);
        assertEquals(0, LoginScreen2.mode);
    }

    /** Job 55: the help of the town's command menu lists a section, shows its text and the FAQ. */
    @Test
    public void b_helpMenuOpensASectionTextAndTheQuestions() {
        // the tables the game login loads (CopyerList.loadGameScripts, sections 16 and 18)
        DataReader.openResource("/script/scriptMMhelp.sc", "help");
        MenuController.loadItems("help");
        DataReader.closeInput("help");
        DataReader.openResource("/script/FAQ.txt", "faq");
        MenuController.loadPages("faq");
        DataReader.closeInput("faq");
        // the connection mode the login settles (direct), or the in-game heartbeat's first request
        // would run the connection check on the game thread
        DataReader.setCompressionMode(1);
        // as CityMap's "cmd_help"
        MenuController.start();
        GameStateMachine.setPrevState(6);
        GameStateMachine.setState(62);

        Midp.press(FIRE);
        Midp.waitFor("the section list", 2000, () -> TitleJobsTest.field(MenuController.class, "state") == 2);
        Midp.waitFor("its section", 2000, () -> ListManager.getItemCount("secondmenu") == 1);
        Midp.press(FIRE);
        Midp.waitFor("the section text", 2000, () -> TitleJobsTest.field(MenuController.class, "state") == 3);
        Midp.waitFor("its text drawn", 2000, () -> StartJobsTest.marks(0, 30, 240, 40) > 20);
        Midp.press(FIRE);
        Midp.waitFor("the list again", 2000, () -> TitleJobsTest.field(MenuController.class, "state") == 2);
        Midp.press(SOFT_RIGHT);
        Midp.waitFor("the help menu", 2000, () -> TitleJobsTest.field(MenuController.class, "state") == 0);

        OptionsJobsTest.press(-2, 5);
        Midp.press(FIRE);
        Midp.waitFor("the questions", 2000, () -> TitleJobsTest.field(MenuController.class, "state") == 4);
        Midp.press(SOFT_RIGHT);
        Midp.waitFor("the help menu", 2000, () -> TitleJobsTest.field(MenuController.class, "state") == 0);
        Midp.press(SOFT_RIGHT);
        Midp.waitFor("the town", 2000, () -> GameStateMachine.state == 6);
    }
}
