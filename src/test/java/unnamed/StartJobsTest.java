package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/**
 * The program's start (jobs 1 to 3): the boot and its frame loop, the logo, the title, and the
 * exit prompt that some channels show after the exit is confirmed on the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest {
    private static final int FIRE = -5;
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;

    @BeforeClass
    public static void start() {
        Midp.start("main.MainMIDlet");
    }

    /** Pixels of a rectangle of the screen that differ from its commonest colour: text or marks. */
    static int marks(int x, int y, int width, int height) {
        int[] argb = new int[width * height];
        Midp.screen().getRGB(argb, 0, width, x, y, width, height);
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<Integer, Integer>();
        int most = 0;
        for (int i = 0; i < argb.length; i++)
            most = Math.max(most, counts.merge(argb[i], 1, Integer::sum));
        return argb.length - most;
    }

    /** Jobs 1 and 2: the loop paints the logo over the splash colour for 3 s, then the title. */
    @Test
    public void a_bootPaintsTheLogoForThreeSecondsThenTheTitleWithItsVersion() {
        Midp.waitFor("the logo", 10000, () -> GameStateMachine.state == 0 && marks(0, 0, 240, 320) > 0
                && marks(110, 150, 20, 20) == 0);
        long shown = System.currentTimeMillis();
        assertEquals(0, marks(190, 0, 50, 16));

        Midp.waitFor("the title", 10000, () -> GameStateMachine.state == 2);
        assertTrue(System.currentTimeMillis() - shown >= 2500);
        Midp.waitFor("the version text", 2000, () -> marks(190, 0, 50, 16) > 20);
        assertEquals(3, MenuManager.countItems("menu"));
    }

    /** Job 3: on a listed channel, the confirmed exit shows the prompt; "进入" opens the link and exits. */
    @Test
    public void b_exitOnAListedChannelPromptsThenOpensTheLinkAndExits() throws Exception {
        Midp.waitFor("the title", 10000, () -> GameStateMachine.state == 2);
        Field keys = AppConfig.class.getDeclaredField("keys");
        Field values = AppConfig.class.getDeclaredField("values");
        keys.setAccessible(true);
        values.setAccessible(true);
        String[] k = (String[]) keys.get(null);
        for (int i = 0; i < k.length; i++)
            if (k[i].equals("channel.motherId"))
                ((String[]) values.get(null))[i] = "UC";
        MIDletContext running = MIDletBridge.getMIDletContext();

        Midp.press(SOFT_RIGHT);
        Midp.sleep(300);
        Midp.press(FIRE);
        Midp.waitFor("the exit prompt", 3000, () -> GameStateMachine.state == 0
                && marks(0, 290, 240, 30) > 20);
        assertEquals(null, Midp.requestedUrl);

        Midp.press(SOFT_LEFT);
        Midp.waitFor("the link", 3000, () -> Midp.requestedUrl != null);
        assertEquals(AppConfig.getExitNetChannel(), Midp.requestedUrl);
        Midp.waitFor("the exit", 3000, () -> MIDletBridge.getMIDletContext() != running);
    }
}
