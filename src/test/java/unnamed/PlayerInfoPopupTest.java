package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The other player's information popup (ClanDiscipleManager's role information) as the mail
 * screen (state 24) opens it on a mail's sender: the request, the server's reply shown by the
 * popup, and the popup's return to the mail.
 */
public class PlayerInfoPopupTest {
    private static final int FIRE = 65536;
    private static final int SOFT_RIGHT = 262144;

    @BeforeClass
    public static void setUp() {
        Midp.boot();
    }

    @Test
    public void mailSendersInformationIsShownOverTheMailAndReturnsToIt() throws Exception {
        GameStateMachine.setState(24);
        GameData.clear();
        TipPanel.tipVisible = false;
        TipPanel.clearActionTime();
        Midp.keys(0);
        // the inbox: mail 5 from Qian
        MailScreen.onMailList(new TestStream().b(1).l(5L).b(17).u("Qian").u("Alliance").l(0L).b(1)
                .open("mailList"), 0, true);
        // its row opened (box 32), and its text come (0x8116)
        Method openMail = MailScreen.class.getDeclaredMethod("openMail", long.class, byte.class);
        openMail.setAccessible(true);
        openMail.invoke(null, 5L, (byte) 32);
        MailScreen.onContent(new TestStream().b(0).l(5L).u("Join us").z(false).open("mailText"));
        PacketBatch.flush();

        // the mail's sender button
        MenuManager.setSelected("mesDetail", 2);
        Midp.keys(FIRE);
        MailScreen.update();
        assertArrayEquals(nameRequest("Qian"), CityInfoPanelTest.sent(0x1120));
        assertEquals(0, ClanDiscipleManager.getRoleStatus());

        // 0x8120 (after PacketPoller's sub-type byte): the lord exists
        ClanDiscipleManager.readRoleDetail(new TestStream().b(0, 0).l(102L).u("Qian").s(0).b(0, 15)
                .u("Wei", "Cao").l(300L).i(7).u("Prefect", "").b(0).l(0L, 0L).s(3).b(0, 0, 0).s(0, 0)
                .open("roleReply"));
        assertEquals(1, ClanDiscipleManager.getRoleStatus());
        assertFalse(TipPanel.tipVisible);
        assertEquals("Qian", ClanDiscipleManager.kingName);
        assertEquals(102L, ClanDiscipleManager.kingCityId);

        // the popup has the input now: the right soft key picks its return button, which acts
        // once the 100 ms of key feedback have passed
        Midp.keys(SOFT_RIGHT);
        MailScreen.update();
        assertEquals(2, subScreen());
        Thread.sleep(150);
        Midp.keys(0);
        MailScreen.update();
        assertEquals(0, subScreen());
    }

    private static byte subScreen() throws Exception {
        Field field = MailScreen.class.getDeclaredField("subScreen");
        field.setAccessible(true);
        return field.getByte(null);
    }

    private static byte[] nameRequest(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeUTF(name);
        return bytes.toByteArray();
    }
}
