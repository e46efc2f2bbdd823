package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

public class GeneralPanelTest {
    private static final int UP = 1;
    private static final int DOWN = 2;
    private static final int FIRE = 65536;

    @Test
    public void generalListReplyThenKeysOpenAGeneralAndTakeOffQueuesTheEquipRequest() throws Exception {
        long fiefId = 5150L;
        long zhangId = 701L;
        long guanId = 702L;
        long swordId = 9901L;
        reset();
        // at login the player had no general in this fief
        RecordStore2.load(0, new TestStream().b(0).open("packetExe"));

        // the fief screen is entered on its generals tab, which asks for the fief's generals
        FiefScreen.resetSession();
        FiefScreen.setSessionTime(fiefId);
        FiefScreen.selectTab(2);
        DataInputStream request = request((short) 0x1214);
        assertEquals(fiefId, request.readLong());
        assertEquals(0, request.readByte());

        // reply 0x8214: two generals of the fief, the second wearing a sword
        TestStream reply = new TestStream().b(0).u("");
        reply.b(2);
        general(reply, zhangId, "Zhang", fiefId);
        general(reply, guanId, "Guan", fiefId);
        reply.b(1).l(guanId).b(1).l(swordId)
                .b(1).l(swordId).s(3).b(0).s(0).b(0, 0).s(1);
        GeneralPanel.onPacket8214(reply.open("packetExe"));
        assertEquals(2, ListManager.getItemCount(GeneralPanel.tabName));

        // down moves to the second general, fire opens its detail (fief screen state 4)
        press(DOWN);
        FiefScreen.updateState();
        press(FIRE);
        FiefScreen.updateState();
        assertEquals(4, FiefScreen.state);
        assertEquals(guanId, GeneralPanel.generalIds[GeneralPanel.selectedIndex]);

        // up twice wraps from the first button to the equipment button; fire opens the sword,
        // down moves to "take off" and fire sends it
        press(UP);
        FiefScreen.updateState();
        press(UP);
        FiefScreen.updateState();
        press(FIRE);
        FiefScreen.updateState();
        press(DOWN);
        FiefScreen.updateState();
        press(FIRE);
        FiefScreen.updateState();

        request = request((short) 0x1222);
        assertEquals(guanId, request.readLong());
        assertEquals(swordId, request.readLong());
        assertEquals(1, request.readByte());
        assertEquals(1, GeneralPanel.counter);
    }

    @Test
    public void hiringWithAFullRosterIsRefusedUntilTheLimitGrows() throws Exception {
        long fiefId = 5160L;
        reset();
        FiefScreen.setSessionTime(fiefId);
        TestStream roster = new TestStream().b(2);
        general(roster, 801L, "Ma", fiefId);
        general(roster, 802L, "Huang", fiefId);
        RecordStore2.load(0, roster.open("packetExe"));
        sync(2);

        // the recruit list reply opens the recruit view in state 16
        GeneralPanel.sendNotifyInfo(0);
        assertEquals(0, request((short) 0x121B).readByte());
        TestStream reply = new TestStream().b(0).u("").b(2);
        reply.l(9001L).u("Zhao").b(3, 1).s(2126, 40, 30, 20).i(500);
        reply.l(9002L).u("Wei").b(2, 1).s(2126, 35, 25, 15).i(300);
        GeneralPanel.onPacket821B(reply.open("packetExe"));
        assertEquals(16, GameStateMachine.getState());

        // two generals out of two: fire on the first candidate sends nothing and says why
        press(FIRE);
        assertEquals(-1, GeneralPanel.runRecruitFrame());
        assertTrue(TipPanel.tipVisible);
        assertNull(PacketBatch.flush());

        // one more place (the 0x8110 sync raises the limit) and the same fire hires him
        sync(3);
        TipPanel.tipVisible = false;
        press(FIRE);
        GeneralPanel.runRecruitFrame();
        DataInputStream request = request((short) 0x121F);
        assertEquals(fiefId, request.readLong());
        assertEquals(9001L, request.readLong());
    }

    private static void reset() {
        Midp.boot();
        WindowRegistry.clearInput();
        TipPanel.tipVisible = false;
        TipPanel.clearActionTime();
        PacketBatch.flush();
    }

    // one general record of group 0, in the order RecordStore2.load reads it
    private static void general(TestStream t, long id, String name, long fiefId) throws IOException {
        t.l(id).u(name).b(10, 1).s(0, 0).b(0).i(0, 0).s(0, 0, 0, 0, 0, 80, 100, 0, 0).i(1000).b(0, 0)
                .s(50, 40).b(0).s(30, 0).l(fiefId, -1L).i(0, 0).s(0, 0).l(0L).b(0).s(0, 0)
                .i(0, 0).s(0);
    }

    // the player section of the 0x8110 sync, with only the general limit (tag 9) set
    private static void sync(int limit) throws IOException {
        GameState.readSync(new TestStream().l(0L, 0L).i(0, 0, 0, 0).b(1).b(9, limit).open("packetExe"));
    }

    // the payload of the first request of the given type in the batch that is sent next
    private static DataInputStream request(short type) throws IOException {
        byte[] batch = PacketBatch.flush();
        assertNotNull(batch);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(batch));
        in.readUTF();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            in.readLong();
            in.readLong();
            byte[] payload = new byte[in.readShort()];
            short found = in.readShort();
            in.readFully(payload);
            if (found == type) {
                return new DataInputStream(new ByteArrayInputStream(payload));
            }
        }
        throw new AssertionError("no request " + Integer.toHexString(type & 0xFFFF));
    }

    // the bits MainCanvas.keyPressed sets for the key, after the menus' key-repeat delay
    private static void press(int keys) throws Exception {
        Thread.sleep(200);
        Midp.keys(keys);
    }
}
