package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * opens the mail (state 24), where fire opens the welcome mail and its text comes from 0x8114,
 * and an expedition's report, a battle mail, opens the battle view.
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

    /**
     * Job 45 with battle mails: the first army marches on the first target until it loses (win,
     * win, lose), and each report comes as a battle mail (type 16). The newest, the lost fight,
     * opens the battle view with the losses, dead and wounded (0x8114); its 战果 (0x111F) and its
     * 过程 (0x111D), a page of four lines at a time, are that fight's. A won fight's view lists
     * the enemies killed and its spoils.
     */
    @Test
    public void c_battleReportsShowTheFightItsResultAndItsProcess() throws Exception {
        for (int i = 0; i < 4 && GameStateMachine.state != 6; i++) {
            Midp.press(Session.SOFT_RIGHT);
            Midp.sleep(500);
        }
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
        Midp.press(Canvas.KEY_NUM1);
        Midp.waitFor("the targets (state 15)", 5000, () -> GameStateMachine.state == 15 && ArmyPanel.armyNames != null);
        Midp.press(Session.UP);
        for (int n = 1; n <= 3; n++) {
            ArmyJobsTest.march(server, n);
            Midp.press(Session.FIRE);
        }
        assertEquals("\u6218\u8d25\uff0c\u58eb\u5175\u6298\u635f\u56db\u5206\u4e4b\u4e00", TipPanel.getTipMessage());
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
        Midp.waitFor("the reports (the sync)", 30000, () -> ((byte[][]) read(MailScreen.class, "mailTypeTable"))[0][2] == 16);

        Midp.press(Canvas.KEY_NUM7);
        Midp.waitFor("the mail (state 24)", 5000, () -> GameStateMachine.state == 24 && ListManager.getItemCount("all") == 4);
        Midp.press(Session.FIRE);
        Midp.waitFor("the lost fight's view", 5000, () -> ((String[]) read(MailScreen.class, "battleNames"))[0] != null);
        assertEquals(2, TitleJobsTest.field(MailScreen.class, "screenState"));
        assertEquals("\u5c71\u8d3c", ((String[]) read(MailScreen.class, "battleNames"))[0]);
        assertEquals(0, ((int[]) read(MailScreen.class, "battleCounts"))[0]);
        assertEquals(50, ((int[]) read(MailScreen.class, "lossCounts"))[0]);
        assertEquals(25, ((short[][][]) read(MailScreen.class, "loseUnits"))[0][0][1]); // dead
        assertEquals(25, ((short[][][]) read(MailScreen.class, "loseUnitsExtra"))[0][0][1]); // wounded
        assertEquals("\u674e\u5e7f", ((String[][]) read(MailScreen.class, "battleTexts"))[0][0].split("\n")[0]);

        // "过程" has the focus: up to "战果"
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the result (0x111F)", 5000, () -> ((String[]) read(MailScreen.class, "battleResults"))[0] != null);
        assertTrue(((String[]) read(MailScreen.class, "battleResults"))[0].contains("\u635f\u5931\u5175\u529b50\u4eba\uff08\u9635\u4ea125\uff0c\u4f24\u517525\uff09"));
        Midp.press(Session.FIRE);
        Midp.waitFor("the view", 5000, () -> TitleJobsTest.field(MailScreen.class, "battleState") == 0);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the process's first page (0x111D)", 5000, () -> TitleJobsTest.field(MailScreen.class, "pageCount") == 2
                && String.valueOf(read(MailScreen.class, "processText")).startsWith("\u674e\u5e7f"));
        for (int i = 0; i < 3; i++) {
            Midp.press(Session.DOWN); // the next page's button
        }
        Midp.press(Session.FIRE);
        Midp.waitFor("the second page", 5000, () -> server.received(0x111D) == 2
                && "\u6218\u8d25\uff0c\u58eb\u5175\u6298\u635f\u56db\u5206\u4e4b\u4e00\n".equals(read(MailScreen.class, "processText")));

        // the process's "返回", the view's, then the list's second row: a won fight
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the view", 5000, () -> TitleJobsTest.field(MailScreen.class, "battleState") == 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the list", 5000, () -> TitleJobsTest.field(MailScreen.class, "screenState") == 0);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the won fight's view", 5000, () -> ((String[]) read(MailScreen.class, "battleNames"))[1] != null);
        assertEquals(150, ((int[]) read(MailScreen.class, "battleCounts"))[1]);
        assertEquals(150, ((short[][][]) read(MailScreen.class, "enemyUnits"))[1][0][1]);
        assertEquals(0, ((int[]) read(MailScreen.class, "lossCounts"))[1]);
        assertEquals("\u94dc\u94b1500", ((String[]) read(MailScreen.class, "battleItems"))[1]);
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
