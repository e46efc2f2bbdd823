package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The city attack and defence stages (state 60) opened as the fief navigation bar opens them: the
 * stage list is asked for, its reply lays out the list, and the keys read by update() choose and
 * challenge a stage.
 */
public class CityBattlePanelTest {
    private static final int DOWN = 2;
    private static final int FIRE = 65536;

    @BeforeClass
    public static void installDevice() {
        Midp.boot();
    }

    @Before
    public void quiet() {
        WindowRegistry.clearInput();
        TipPanel.tipVisible = false;
        TipPanel.clearActionTime();
        PacketBatch.flush();
        CityBattlePanel.hurdleIndex = -1;
        GameStateMachine.setState(60);
    }

    @Test
    public void stageListReplyThenDownAndFireChallengesTheSecondStage() throws Exception {
        CityBattlePanel.open(0, 0);
        DataInputStream list = BattleScreenTest.onlyRequest(0x1900, PacketBatch.flush());
        assertEquals(0, list.readByte());
        assertEquals(0, list.readByte());

        // result 0: side 0, page 0 of 1, no wait, two open stages
        CityBattlePanel.onPacket8900(stages(1, 1));

        Midp.keys(DOWN);
        assertEquals(-1, CityBattlePanel.update());
        Midp.keys(FIRE);
        assertEquals(-1, CityBattlePanel.update());

        assertEquals(1, CityBattlePanel.hurdleIndex);
        DataInputStream challenge = BattleScreenTest.onlyRequest(0x1904, PacketBatch.flush());
        assertEquals(0, challenge.readByte());
        assertEquals(102, challenge.readShort());
    }

    @Test
    public void aLockedStageIsRefusedWithoutARequest() throws Exception {
        CityBattlePanel.open(0, 0);
        PacketBatch.flush();
        CityBattlePanel.onPacket8900(stages(1, 0));

        Midp.keys(DOWN);
        CityBattlePanel.update();
        Midp.keys(FIRE);
        CityBattlePanel.update();

        assertEquals(1, CityBattlePanel.hurdleIndex);
        assertTrue(TipPanel.tipVisible);
        assertNull(PacketBatch.flush());
    }

    /** The stage-list reply: two stages, 101 and 102, in the given states. */
    private static String stages(int first, int second) throws Exception {
        return new TestStream().b(0).b(0, 0, 1).i(0).b(2)
                .s(101).u("Gate").s(10).b(first).u("100 copper")
                .s(102).u("Wall").s(20).b(second).u("200 copper")
                .open("packetExe");
    }
}
