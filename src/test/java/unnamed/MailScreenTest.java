package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail (state 24): the inbox section of the heartbeat sync and the reply to a mail's content
 * request, handed to the readers PacketPoller calls for them.
 */
public class MailScreenTest {

    @BeforeClass
    public static void setUp() {
        Midp.boot();
    }

    @Test
    public void syncedInboxMailIsReadWhenItsContentArrives() throws Exception {
        // 0x8110 mail section: two mails, the newer one unread
        MailScreen.onMailList(new TestStream().b(2)
                .l(11L).b(1).u("Cao", "Grain").l(1000L).b(0)
                .l(12L).b(1).u("Sun", "Walls").l(900L).b(1).open("sync"), 0, false);
        assertEquals(1, MailScreen.countUnread(0));

        // 0x8114, the reply to reqCheckMsg 0x1114: {byte box; long id; UTF text; boolean attachment}
        MailScreen.onContent(new TestStream().b(0).l(11L).u("Send grain to Xuchang.").z(false).open("content"));

        assertEquals(0, MailScreen.countUnread(0));
        Field contents = MailScreen.class.getDeclaredField("contentTable");
        contents.setAccessible(true);
        assertEquals("Send grain to Xuchang.", ((String[][]) contents.get(null))[0][0]);
    }

    /** A sent mail that is open stays the one shown while new inbox mail arrives. */
    @Test
    public void openSentMailStaysWhenInboxMailArrives() throws Exception {
        MailScreen.open();
        MailScreen.onMailList(new TestStream().b(0).open("sync"), 0, true);
        MailScreen.onMailList(new TestStream().b(1)
                .l(21L).b(33).u("Me", "Walls").l(800L).b(1).open("sent"), 1, false);
        MailScreen.onContent(new TestStream().b(1).l(21L).u("Mend the walls.").z(false).open("content"));
        Method openMail = MailScreen.class.getDeclaredMethod("openMail", long.class, byte.class);
        openMail.setAccessible(true);
        openMail.invoke(null, 21L, (byte) 33);
        MailScreen.onMailList(new TestStream().b(1)
                .l(13L).b(1).u("Liu", "Horses").l(1100L).b(0).open("sync"), 0, false);
        MailScreen.draw();
        assertEquals(0, TitleJobsTest.field(MailScreen.class, "currentIndex"));
        // both boxes emptied again, as a sync with replace does
        MailScreen.onMailList(new TestStream().b(0).open("sync"), 0, true);
        MailScreen.onMailList(new TestStream().b(0).open("sent"), 1, true);
    }
}
