package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * The social screen (state 20) as GameStateMachine runs it: one tickMenu call a frame, with the
 * server's replies handed to the handlers that PacketPoller calls for them.
 */
public class ClanDiscipleManagerTest {
    private static final int UP = 1;
    private static final int DOWN = 2;
    private static final int FIRE = 65536;

    @Before
    public void enterSocialScreen() throws Exception {
        Midp.boot();
        GameStateMachine.state = 20;
        // the friend-list reply is not the garrison flow's enemy check
        ArmyPanel.garrisonIndex = 1;
        GameData.clear();
        TipPanel.tipVisible = false;
        ClanDiscipleManager.reset();
        PacketBatch.flush();
        Midp.keys(0);
    }

    @Test
    public void friendChosenFromTheFriendListIsLookedUp() throws Exception {
        // the first frame shows the friends tab, which has no data yet and asks for it
        ClanDiscipleManager.tickMenu();
        assertArrayEquals(new byte[] {0}, CityInfoPanelTest.sent(0x1800));

        // 0x8800: social table 0 with two friends (id, name, short, gender, level, title)
        ClanDiscipleManager.handleSocialResponse(new TestStream().b(0).s(2)
                .l(101L).u("Zhao").s(0).b(1).b(12).u("Duke")
                .l(102L).u("Qian").s(0).b(0).b(15).u("Earl").open("socialReply"));

        Midp.keys(UP);      // focus moves from the back button to the page, which takes the new rows
        ClanDiscipleManager.tickMenu();
        Midp.keys(0);       // a frame with no key down
        ClanDiscipleManager.tickMenu();
        Midp.keys(DOWN);    // second friend
        ClanDiscipleManager.tickMenu();
        Midp.keys(FIRE);    // open the chosen friend's information
        ClanDiscipleManager.tickMenu();

        assertEquals(1, ListManager.getSelected("relation"));
        assertEquals(2, ClanDiscipleManager.pendingAction);
        // the lookup goes out by id: flag 0, then the friend's id
        assertArrayEquals(idRequest(102L), CityInfoPanelTest.sent(0x1120));
        assertEquals(0, ClanDiscipleManager.getRoleStatus());

        // 0x8120 (after PacketPoller's sub-type byte): the role exists
        ClanDiscipleManager.readRoleDetail(new TestStream().b(0, 0).l(102L).u("Qian").s(0).b(0, 15)
                .u("Wei", "Cao").l(300L).i(7).u("Prefect", "").b(0).l(0L, 0L).s(3).b(0, 0, 0).s(0, 0)
                .open("roleReply"));

        assertEquals(1, ClanDiscipleManager.getRoleStatus());
        assertEquals("Qian", ClanDiscipleManager.kingName);
        assertEquals(102L, ClanDiscipleManager.kingCityId);
        assertEquals(15, ClanDiscipleManager.lastMode);
    }

    @Test
    public void lordWhoDoesNotExistIsReportedNotFound() throws Exception {
        ClanDiscipleManager.sendRoleInfoRequest(-1L, "Nobody");
        assertEquals(0, ClanDiscipleManager.getRoleStatus());

        ClanDiscipleManager.readRoleDetail(new TestStream().b(1).open("roleReply"));

        assertEquals(-1, ClanDiscipleManager.getRoleStatus());
        assertEquals(-1L, ClanDiscipleManager.kingCityId);
        // the lookup went out by name: flag 1, then the name
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeUTF("Nobody");
        assertArrayEquals(bytes.toByteArray(), CityInfoPanelTest.sent(0x1120));
    }

    @Test
    public void swornBrotherReplyEndsTheRequestingNotice() throws Exception {
        java.lang.reflect.Field requesting = ClanDiscipleManager.class.getDeclaredField("applyRequesting");
        requesting.setAccessible(true);
        requesting.setBoolean(null, true);

        // 0x8126, a sworn-brother control reply: success, action 0 (asked, awaiting confirmation)
        ClanDiscipleManager.handleBrotherResult(new TestStream().b(0, 0).u("").open("brotherReply"));

        assertEquals(false, requesting.getBoolean(null));
    }

    private static byte[] idRequest(long id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeLong(id);
        return bytes.toByteArray();
    }
}
