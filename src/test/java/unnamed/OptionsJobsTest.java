package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/**
 * The screens of the mode-0 login that need no server (jobs 20 to 22): the game options of the
 * title's "退出", the local settings kept in RMS, and help, agreement and the visit to the site.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsJobsTest {
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;

    @BeforeClass
    public static void start() {
        Midp.start("main.MainMIDlet");
    }

    /** Presses a key several times, slower than the menus' 150 ms key repeat. */
    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            Midp.press(key);
            Midp.sleep(100);
        }
    }

    /** From the title, "退出" (two down from the selected "登录") or "登录". */
    private static void openFromTitle(int down) {
        Midp.waitFor("the title", 15000, () -> GameStateMachine.state == 2);
        press(DOWN, down);
        Midp.press(FIRE);
        Midp.waitFor("the login screen", 2000, () -> GameStateMachine.state == 4);
    }

    /** Job 20: the title's "退出" opens the game options; "关于游戏" tells, "返回封面" goes back. */
    @Test
    public void a_gameOptionsShowAboutAndReturnToTheCover() {
        openFromTitle(1);
        // the state is set before showGameMenu sets mode 38 and builds the options
        Midp.waitFor("the game options", 2000, () -> LoginScreen2.mode == 38
                && MenuManager.countItems("gameoption") == 7);

        press(DOWN, 4);
        Midp.press(FIRE);
        Midp.waitFor("the about text", 2000, () -> TipPanel.tipVisible);
        Midp.press(FIRE);
        Midp.waitFor("the options again", 2000, () -> !TipPanel.tipVisible);
        press(DOWN, 2);
        Midp.press(FIRE);
        Midp.waitFor("the cover", 2000, () -> GameStateMachine.state == 2);
    }

    /** Job 21: "游戏设置" turns the music off, and the sure key stores the rows in king_Info1.35. */
    @Test
    public void b_localSettingsAreChangedAndStored() throws Exception {
        openFromTitle(1);
        Midp.press(FIRE);
        Midp.waitFor("the settings", 2000, () -> LoginScreen2.mode == 36);
        Midp.waitFor("the rows", 2000, () -> StartJobsTest.marks(0, 30, 240, 250) > 100);

        press(DOWN, 2);
        Midp.press(FIRE);
        Midp.press(SOFT_LEFT);
        Midp.waitFor("the options again", 2000, () -> LoginScreen2.mode == 38);
        assertEquals(1, CopyerList.getSetting(2));
        RecordStore store = RecordStore.openRecordStore("king_Info1.35", false);
        byte[] stored = store.getRecord(2);
        store.closeRecordStore();
        assertArrayEquals(new byte[] {13, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, stored);

        press(DOWN, 6);
        Midp.press(FIRE);
        Midp.waitFor("the cover", 2000, () -> GameStateMachine.state == 2);
    }

    /** Job 22: the register form's agreement, the help text, then the visit to the site, which exits. */
    @Test
    public void c_agreementHelpAndTheVisitToTheSite() {
        openFromTitle(0);
        press(DOWN, 5);
        Midp.press(FIRE);
        Midp.waitFor("the register form", 2000, () -> LoginScreen2.mode == 4);
        press(DOWN, 4);
        Midp.press(FIRE);
        Midp.waitFor("the agreement", 2000, () -> LoginScreen2.mode == 42);
        // mode 42 is set before showTreaty lays out the text and the keys are cleared; the text is drawn after
        Midp.waitFor("the agreement's text", 2000, () -> StartJobsTest.marks(0, 30, 240, 40) > 20);
        Midp.press(SOFT_RIGHT);
        Midp.waitFor("the form again", 2000, () -> LoginScreen2.mode == 4);
        Midp.press(SOFT_RIGHT);
        Midp.waitFor("the login menu", 2000, () -> LoginScreen2.mode == 0);

        press(DOWN, 9);
        Midp.press(FIRE);
        Midp.waitFor("the help", 2000, () -> LoginScreen2.mode == 20);
        Midp.press(FIRE);
        Midp.waitFor("the login menu", 2000, () -> LoginScreen2.mode == 0);

        MIDletContext running = MIDletBridge.getMIDletContext();
        Midp.press(SOFT_RIGHT);
        Midp.waitFor("the visit question", 2000, () -> LoginScreen2.mode == 48);
        Midp.press(FIRE);
        Midp.waitFor("the site", 2000, () -> Midp.requestedUrl != null);
        assertEquals(AppConfig.getGwChannel(), Midp.requestedUrl);
        Midp.waitFor("the exit", 3000, () -> MIDletBridge.getMIDletContext() != running);
    }
}
