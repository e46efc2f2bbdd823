package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login of UI mode 0 as the program runs it: the passport's type-0 reply handed to
 * LoginScreen2 by PassportSession, then the game server's 0x8000 reply handed on by PacketPoller.
 */
public class LoginScreen2Test {

    /** Header, one server group after the three fixed tabs, two servers, the bulletin count. */
    private static final String LOGIN_REPLY = "sess42`secret`x`0\n"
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
    public void passportReplyListsTheServersThenAccountLoginResultZeroAsksForTheGameLogin()
            throws IOException {
        LoginScreen2.handleLoginResponse(LOGIN_REPLY);

        assertEquals("sess42", PassportSession.getAccountName());
        // the three fixed tabs come first, then the groups of line 1
        assertArrayEquals(new String[] {"1", "2", "3", "5"}, LoginScreen2.categories);
        assertEquals("Dual", LoginScreen2.connectNames[3]);
        // each server lands in the tab of its group id, its twelve fields in their tables
        assertArrayEquals(new String[] {"Alpha"}, LoginScreen2.mapLabels[3]);
        assertArrayEquals(new String[] {"key-a"}, LoginScreen2.mapKeys[3]);
        assertArrayEquals(new String[] {"key-b"}, LoginScreen2.mapKeys[1]);
        assertEquals("Alpha line", LoginScreen2.bannerTexts[3][0]);
        assertEquals("http://g1", LoginScreen2.bannerLabels[3][0]);
        assertEquals(4, LoginScreen2.serverLevels[1][0]);
        // field 4 splits on "Y" into the resource base and its paths; without parts the channel's
        // default paths are used
        assertEquals("http://r1/", LoginScreen2.menuTips[3][0]);
        assertArrayEquals(new String[] {"/res/", "/list/"}, LoginScreen2.layoutTexts[3][0]);
        assertEquals("/game/" + AppConfig.getChannelNum() + "/res/", LoginScreen2.layoutTexts[1][0][0]);
        // the server picker is up
        assertEquals(28, LoginScreen2.mode);

        PacketBatch.flush();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        out.writeByte(0);    // result: go on
        out.writeLong(55L);  // batch id
        LoginScreen2.handleAccountLogin(reply.toByteArray());

        // result 0 queues the game login, 0x1004 {long -1}
        DataInputStream sent = new DataInputStream(new ByteArrayInputStream(PacketBatch.flush()));
        sent.readUTF();
        assertEquals(1, sent.readByte());
        sent.readLong();
        sent.readLong();
        assertEquals(8, sent.readShort());
        assertEquals((short) 0x1004, sent.readShort());
        assertEquals(-1L, sent.readLong());
    }

    /** With auto-login off, the account the server list saves keeps its name but no password. */
    @Test
    public void serverListWithAutoLoginOffSavesNoPassword() throws Exception {
        Field password = LoginScreen2.class.getDeclaredField("password");
        Field autoLogin = LoginScreen2.class.getDeclaredField("autoLogin");
        password.setAccessible(true);
        autoLogin.setAccessible(true);
        LoginScreen2.userName = "walker";
        password.set(null, "secret");
        autoLogin.set(null, false);
        try {
            LoginScreen2.handleLoginResponse(LOGIN_REPLY);
        } finally {
            autoLogin.set(null, true);
        }
        assertEquals("walker", AccountStore.getUserName());
        assertEquals("", AccountStore.getPassword());
    }

    @Test
    public void aServerLineOfFewerThanTwelveFieldsRefusesTheReply() {
        LoginScreen2.handleLoginResponse(LOGIN_REPLY);
        try {
            LoginScreen2.handleLoginResponse("sess43`secret`x`0\n\n3`Gamma`only four`http://g3\n7");
            fail("fields 2 to 11 are read by position");
        } catch (ArrayIndexOutOfBoundsException refused) {
            // the reply is refused before any server table is replaced
        }
        assertArrayEquals(new String[] {"key-a"}, LoginScreen2.mapKeys[3]);
    }
}
