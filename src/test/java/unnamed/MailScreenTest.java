package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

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
}
