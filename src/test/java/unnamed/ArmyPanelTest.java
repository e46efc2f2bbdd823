package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The army panel of a fief (state 15) as the fief map opens it: the fief's armies arrive as the
 * generals reply (0x8215, RecordStore2 group 0), the targets as 0x8560, and the keys choose an
 * army in the strip and a target in the list, then send the army through the expedition panel.
 * With no idle army the expedition is refused.
 */
public class ArmyPanelTest {
    private static final int UP = 1;
    private static final int DOWN = 2;
    private static final int RIGHT = 8;
    private static final int FIRE = 0x10000;
    private static final long FIEF = 500L;

    @BeforeClass
    public static void boot() {
        Midp.boot();
    }

    @Before
    public void troops() throws IOException {
        // troop keys 7001 and 7002 lead 300 and 200 men
        KeyValueTable.load(new TestStream().b(2).l(7001L, 0L).b(1).i(300).l(7002L, 0L).b(1).i(200).open("troops"));
        TipPanel.setTipVisible(false);
        PacketBatch.flush();
    }

    @Test
    public void theArmyChosenInTheStripMarchesOnTheTargetChosenInTheList() throws Exception {
        ArmyPanel.start(FIEF);
        // the first page of wild troops around the fief is asked for
        DataInputStream request = onlyRequest(0x1560);
        assertEquals(0, request.readByte());

        // Guan and Zhang are both idle in the fief
        ArmyPanel.onPacket8215(0, generals(0, 0));
        ArmyPanel.onPacket8560(targets());
        assertEquals(-1, ArmyPanel.tick());

        Midp.keys(UP); // from the first target up to the army strip
        ArmyPanel.tick();
        Midp.keys(RIGHT); // Zhang
        ArmyPanel.tick();
        assertEquals(1, ArmyPanel.getSelectedSlot());
        hold(DOWN); // back to the list, on its first target
        ArmyPanel.tick();
        release();
        assertEquals(0, ListManager.getSelected("fieldlist"));
        Midp.keys(DOWN); // the second target
        ArmyPanel.tick();
        Midp.keys(FIRE); // its detail
        ArmyPanel.tick();
        assertEquals(2, ArmyPanel.state);
        Midp.keys(FIRE); // attack: the expedition panel opens on the army chosen in the strip
        ArmyPanel.tick();
        assertEquals(4, ArmyPanel.state);
        assertEquals(2, ArmyPanel.armyIds4.length);
        Midp.keys(FIRE); // Zhang is picked
        ArmyPanel.tick();
        assertEquals(1, ArmyPanel.selectedCount);
        Midp.keys(DOWN); // from Zhang's row to the march-out button
        ArmyPanel.tick();
        Midp.keys(FIRE);
        ArmyPanel.tick();

        // the march is asked for: type 3 (wild troops) on target 902 from the fief, with Zhang
        request = onlyRequest(0x1500);
        assertEquals(3, request.readByte());
        assertEquals(902L, request.readLong());
        assertEquals(FIEF, request.readLong());
        assertEquals(1, request.readByte());
        assertEquals(12L, request.readLong());

        // 10 minutes, cost 50, the target at (30, 40)
        ArmyPanel.onPacket8500(new TestStream().b(0).i(600, 50).s(30, 40).open("packetExe"));
        Midp.keys(FIRE); // the march is accepted
        ArmyPanel.tick();
        Midp.keys(FIRE); // the first strategy
        ArmyPanel.tick();

        request = onlyRequest(0x1502);
        assertEquals(3, request.readByte());
        assertEquals(1, request.readByte());
        assertEquals(12L, request.readLong());
        assertEquals(902L, request.readLong());
        assertEquals(0, request.readByte());
        assertEquals(0, request.readByte());
        assertEquals(0, request.readByte());
        assertEquals(-1L, request.readLong());
        assertEquals(-1, request.read());
    }

    @Test
    public void aTabChangedNoticeClosesTheOpenDetailBeforeTheNewPageArrives() throws Exception {
        ArmyPanel.start(FIEF);
        ArmyPanel.onPacket8215(0, generals(0, 0));
        ArmyPanel.onPacket8560(targets());
        ArmyPanel.tick();
        Midp.keys(FIRE); // the first target's detail
        ArmyPanel.tick();
        assertEquals(2, ArmyPanel.state);
        PacketBatch.flush();

        // tab 0 has changed: the page is asked for again, and it comes back empty
        ArmyPanel.onPacket8574(new TestStream().b(0).open("packetExe"));
        assertEquals(0, onlyRequest(0x1560).readByte());
        ArmyPanel.onPacket8560(new TestStream().b(0, 1, 1, 0).open("packetExe"));
        ArmyPanel.tick();
        assertEquals(0, ArmyPanel.state);
    }

    @Test
    public void noIdleArmyRefusesTheExpeditionAndSendsNothing() throws Exception {
        ArmyPanel.start(FIEF);
        // both armies are out
        ArmyPanel.onPacket8215(0, generals(1, 1));
        ArmyPanel.onPacket8560(targets());
        ArmyPanel.tick();
        PacketBatch.flush();

        Midp.keys(FIRE); // the first target's detail
        ArmyPanel.tick();
        Midp.keys(FIRE); // attack
        ArmyPanel.tick();
        assertEquals(0, ArmyPanel.armyIds4.length);
        assertTrue(TipPanel.isTipShowing());

        Midp.keys(FIRE); // the refusal is read
        ArmyPanel.tick();
        ArmyPanel.tick();
        assertEquals(0, ArmyPanel.state);
        assertNull(PacketBatch.flush());
    }

    /** A key as the device gives it: pressed, and held until it is released. */
    private static void hold(int bits) throws Exception {
        Midp.keys(bits);
        heldKeys().setInt(null, bits);
    }

    private static void release() throws Exception {
        heldKeys().setInt(null, 0);
    }

    private static Field heldKeys() throws Exception {
        Field held = main.MainCanvas.class.getDeclaredField("heldKeys");
        held.setAccessible(true);
        return held;
    }

    /** Guan (id 11) and Zhang (id 12) in the fief, in the given states, as RecordStore2 reads them. */
    private static String generals(int guanState, int zhangState) throws IOException {
        TestStream s = new TestStream().b(2);
        general(s, 11L, "Guan", 7001L, guanState);
        general(s, 12L, "Zhang", 7002L, zhangState);
        return s.open("packetExe");
    }

    private static void general(TestStream s, long id, String name, long troopKey, int state) throws IOException {
        s.l(id).u(name).b(5, 0).s(100, 0).b(0).i(0, 0).s(0, 0, 0, 0, 0, 0, 0, 0, 0).i(0).b(0, 0).s(0, 0).b(0).s(0, 0)
                .l(FIEF, troopKey).i(0, 0).s(0, 0).l(0L).b(state).s(0, 0).i(0, 0).s(0);
    }

    /** Page 1 of 1 of tab 0: two bandit camps with one troop group each and no drops. */
    private static String targets() throws IOException {
        TestStream s = new TestStream().b(0, 1, 1, 2);
        s.l(901L).u("A").s(822).b(0).s(10, 20).i(100, 200).u("").b(0).b(1).u("a").s(822).b(1, 0, 0).i(200);
        s.l(902L).u("B").s(823).b(0).s(30, 40).i(300, 400).u("").b(0).b(1).u("b").s(823).b(1, 0, 2).i(100);
        return s.open("packetExe");
    }

    /** The one request of the batch, with its code checked, read from its payload on. */
    private static DataInputStream onlyRequest(int code) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(PacketBatch.flush()));
        in.readUTF();
        assertEquals(1, in.readByte());
        in.readLong();
        in.readLong();
        byte[] payload = new byte[in.readShort()];
        assertEquals(code, in.readShort() & 0xffff);
        in.readFully(payload);
        return new DataInputStream(new ByteArrayInputStream(payload));
    }
}
