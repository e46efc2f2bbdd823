package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title screen of UI mode 0 (jobs 4 to 6): its menu and exit confirmation, the story cutscene
 * behind the "press any key" screen, and the newbie strategy guide.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleJobsTest {
    private static final int UP = -1;
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int SOFT_RIGHT = -7;

    @BeforeClass
    public static void start() {
        Midp.start("main.MainMIDlet");
        Midp.waitFor("the title", 15000, () -> GameStateMachine.state == 2);
    }

    static int field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return ((Number) field.get(null)).intValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Job 4: the exit confirmation is cancelled; "登录" opens the login, whose "返回" comes back. */
    @Test
    public void a_titleMenuConfirmsExitAndOpensTheLogin() {
        Midp.press(SOFT_RIGHT);
        Midp.waitFor("the exit confirmation", 2000, () -> field(MainMenu2.class, "state") == 1);
        Midp.press(SOFT_RIGHT);
        Midp.waitFor("the menu again", 2000, () -> field(MainMenu2.class, "state") == 0);
        assertEquals(2, GameStateMachine.state);

        assertEquals(1, MenuManager.getSelected("menu"));
        Midp.press(FIRE);
        Midp.waitFor("the login", 2000, () -> GameStateMachine.state == 4);
        assertEquals(0, LoginScreen2.mode);
        OptionsJobsTest.press(DOWN, 4);
        Midp.press(FIRE);
        Midp.waitFor("the title again", 2000, () -> GameStateMachine.state == 2);
        // the state is set before showMainMenu builds the menu again
        Midp.waitFor("the title's three items", 2000, () -> MenuManager.countItems("menu") == 3);
    }

    /** Job 5: a key on the "press any key" screen plays the story script (st 64) back to the menu. */
    @Test
    public void b_pressAnyKeyPlaysTheStoryCutsceneBackToTheMenu() {
        // the opener (the end of the intro script, carton0) is not started by any class
        MainMenu2.enterPressKeyState();
        Midp.waitFor("the press-key text", 2000, () -> StartJobsTest.marks(0, 270, 240, 40) > 20);
        assertEquals(-1, SceneController.loadState);

        Midp.press(Canvas.KEY_NUM5);
        Midp.waitFor("the end of the cutscene", 3000, () -> SceneController.loadState == 2
                && GameStateMachine.state == 2);
        // the state is set before showMainMenu builds the menu
        Midp.waitFor("the title's three items", 2000, () -> field(MainMenu2.class, "state") == 0
                && MenuManager.countItems("menu") == 3);
    }

    /** Job 6: "新手" opens the guide; a category lists its entry, whose text is shown, then back out. */
    @Test
    public void c_newbieGuideShowsACategoryEntryTextAndReturns() throws Exception {
        Midp.press(UP);
        Midp.press(FIRE);
        Midp.waitFor("the guide", 2000, () -> GameStateMachine.state == 3);
        // the state is set before loadNewbieResources builds the categories
        Midp.waitFor("the guide's seven categories", 2000, () -> MenuManager.countItems("maimenu") == 7);

        Midp.press(DOWN);
        Midp.press(FIRE);
        // the state is set before layoutSecondMenu lists the entries
        Midp.waitFor("the entry list", 2000, () -> field(TutorialMenu.class, "state") == 2
                && ListManager.getItemCount("secondmenu") == 1);
        Midp.press(FIRE);
        Midp.waitFor("the entry text", 2000, () -> field(TutorialMenu.class, "state") == 3);
        Field lines = TutorialMenu.class.getDeclaredField("lines");
        lines.setAccessible(true);
        assertArrayEquals(new String[] {"\u65b0\u624b\u6307\u5f15"}, (String[]) lines.get(null));
        assertTrue(StartJobsTest.marks(0, 30, 240, 200) > 20);

        Midp.press(FIRE);
        Midp.waitFor("the list again", 2000, () -> field(TutorialMenu.class, "state") == 2);
        Midp.press(SOFT_RIGHT);
        Midp.waitFor("the guide menu", 2000, () -> field(TutorialMenu.class, "state") == 0);
        Midp.press(SOFT_RIGHT);
        Midp.waitFor("the title", 2000, () -> GameStateMachine.state == 2);
    }
}
