package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The account login of UI mode 1 as the program runs it: the passport's type-50 reply handed to
 * LoginScreen by PassportSession, and the login button of the account form.
 */
public class LoginScreenTest {

    /** Header, one server group after the three fixed tabs, two servers, the bulletin count. */
    private static final String LOGIN_REPLY = "sess77`secret`x`0\n"
            + "5:Dual\n"
            + "5`Alpha`Alpha line`http://g1`http://r1/Y/res/Y/list/`1`100`0`http://c1`3`100`key-a\n"
            + "2`Beta`Beta line`http://g2`http://r2/`1`100`0`http://c2`4`100`key-b\n"
            + "7";

    /** The screen draws and measures through a device; the account is saved to RMS. */
    @BeforeClass
    public static void startDevice() throws Exception {
        Midp.boot();
    }

    @Test
    public void passportReplyListsTheServersThenLogsInToTheFirstOpenOne() throws IOException {
        PacketBatch.flush();
        LoginScreen.parseServerList(LOGIN_REPLY);

        assertEquals("sess77", PassportSession.getAccountName());
        // the three fixed tabs come first, then the groups of line 1
        assertArrayEquals(new String[] {"1", "2", "3", "5"}, LoginScreen.areaNames);
        assertEquals("Dual", LoginScreen.groupNames[3]);
        // each server lands in the tab of its group id, its twelve fields in their tables
        assertArrayEquals(new String[] {"Alpha"}, LoginScreen.serverNames[3]);
        assertArrayEquals(new String[] {"key-a"}, LoginScreen.serverIds[3]);
        assertArrayEquals(new String[] {"key-b"}, LoginScreen.serverIds[1]);
        assertEquals("Alpha line", LoginScreen.addressTable[3][0]);
        assertEquals("http://g1", LoginScreen.menuKeys[3][0]);
        assertEquals(4, LoginScreen.serverFlags[1][0]);
        // field 4 splits on "Y" into the resource base and its paths
        assertEquals("http://r1/", LoginScreen.hostTable[3][0]);
        assertArrayEquals(new String[] {"/res/", "/list/"}, LoginScreen.detailTable[3][0]);

        // no recent server, so the first open one of the next tab is entered
        assertEquals("http://g2/kingWapServer/HttpClient", ServerConfig.serverUrl);
        assertEquals("http://r2/", ServerConfig.platformId);
        // and the game login 0x1003 {UTF, UTF session, UTF channel} is queued
        DataInputStream sent = new DataInputStream(new ByteArrayInputStream(PacketBatch.flush()));
        sent.readUTF();
        assertEquals(1, sent.readByte());
        sent.readLong();
        sent.readLong();
        sent.readShort();
        assertEquals((short) 0x1003, sent.readShort());
        assertEquals("secret", sent.readUTF());
        assertEquals("sess77", sent.readUTF());
        assertEquals(AppConfig.getChannelNum(), sent.readUTF());
    }

    @Test
    public void theLoginButtonRefusesAnEmptyAccountName() {
        LoginScreen.setUserName("");
        LoginScreen.setPassword("secret1");
        LoginScreen.onMenuAction(3);

        assertEquals(LocaleStrings.localize(1476, "di_\u63d0\u793a\u8d26\u53f7\u4e0d\u7a7a", null),
                TipPanel.getTipMessage());
    }
}
