package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Jobs 46 and 45 from the town against the stand-in: the heartbeat's sync brings the inbox, whose
 * unread system notice of today opens the notice page by itself (state 56); the town's key 7
 * opens the mail (state 24), where fire opens the welcome mail and its text comes from 0x8114.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailJobsTest {
    private static GameServer server;

    @BeforeClass
    public static void enterTown() throws Exception {
        server = Session.startToTitle();
        server.announce("Maintenance", "The server rests at noon.");
        Session.enterTown("mailer");
    }

    /** Job 46: the notice page shows the notice; its "删除" deletes it and goes back to the town. */
    @Test
    public void a_systemNoticeOpensByItselfAndIsDeleted() throws Exception {
        // the state is set before SystemMailPage.open fills the page
        Midp.waitFor("the notice page (state 56)", 10000, () -> GameStateMachine.state == 56 && read(SystemMailPage.class, "mailTitle") != null);
        assertEquals("Maintenance", read(SystemMailPage.class, "mailTitle"));
        Midp.waitFor("its date drawn", 2000, () -> StartJobsTest.marks(10, 245, 120, 15) > 20);

        Midp.press(Session.FIRE);
        Midp.waitFor("the town", 2000, () -> GameStateMachine.state == 6);
        Midp.waitFor("the delete request", 5000, () -> server.received(0x1116) == 1);
    }

    /** Job 45: the inbox lists the welcome mail; fire opens it and its text arrives. */
    @Test
    public void b_inboxMailIsOpenedAndItsTextArrives() throws Exception {
        Midp.press(Canvas.KEY_NUM7);
        Midp.waitFor("the mail (state 24)", 2000, () -> GameStateMachine.state == 24);
        Midp.waitFor("the welcome mail listed", 5000, () -> ListManager.getItemCount("all") == 1);

        Midp.press(Session.FIRE);
        Midp.waitFor("the mail's text", 5000, () -> ((String[][]) read(MailScreen.class, "contentTable"))[0][0] != null);
        assertEquals(2, server.received(0x1114)); // the notice's, then this mail's
        assertEquals("\u6b22\u8fce\u4f60\uff0cmailer\uff01", ((String[][]) read(MailScreen.class, "contentTable"))[0][0]);
        assertEquals(5, TitleJobsTest.field(MailScreen.class, "screenState")); // a system mail's page
    }

    static Object read(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
