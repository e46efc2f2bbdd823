package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The team-dungeon screen (state 69) entered as the game enters it: the session asks for the team
 * status, a status of 0 asks for the chapter list, the chapter-list reply opens the stage chooser,
 * and the keys read by update() pick the stage, open its detail and the detail's "组队".
 */
public class BattleResultPanelTest {
    private static final int DOWN = 2;
    private static final int LEFT = 4;
    private static final int FIRE = 0x10000;

    @BeforeClass
    public static void boot() {
        Midp.boot();
    }

    @Test
    public void chapterListReplyOpensTheChooserOnTheLastOpenStageAndTheLeftKeyPicksTheOneBefore()
            throws Exception {
        PacketBatch.flush();
        // mode 3 (back to the town afterwards) opens the chooser straight on the last open stage
        BattleResultPanel.startSession(3);
        assertEquals(Arrays.asList(0x1938), requestTypes(PacketBatch.flush()));
        // team status 0: not in a team, so the chapter list is asked for
        BattleResultPanel.onCommand(new TestStream().b(0).open("packetExe"));
        assertEquals(Arrays.asList(0x1930), requestTypes(PacketBatch.flush()));

        // result 0, two open chapters: id, image, levels, name, open, then each stage's id, open, grade
        BattleResultPanel.onGroupList(new TestStream().b(0, 2)
                .s(1, 11, 1, 10).u("A").z(true).b(2).s(101).z(true).b(3).s(102).z(true).b(2)
                .s(2, 12, 11, 20).u("B").z(true).b(3).s(201).z(true).b(1).s(202).z(true).b(0)
                .s(203).z(false).b(0)
                .open("packetExe"));
        assertEquals(69, GameStateMachine.getState());
        assertEquals(202, chosenStage());

        Midp.keys(LEFT);
        assertEquals(-1, BattleResultPanel.update());
        assertEquals(201, chosenStage());
    }

    @Test
    public void teamOfAPassedDungeonIsRefusedWithATip() throws Exception {
        // dungeon 2 is of a team (scriptFB.sc), and passed (grade 2): "组队" tells why not
        toDetailOfDungeon2(2);
        Midp.keys(FIRE);
        assertEquals(-1, BattleResultPanel.update());
        assertEquals(3, BattleResultPanel.actionKind);
        assertTrue(TipPanel.tipVisible);

        Midp.keys(FIRE);
        BattleResultPanel.update();
        assertFalse(TipPanel.tipVisible);
        assertEquals(3, BattleResultPanel.actionKind);
    }

    @Test
    public void markingADungeonsRecordLeavesTheOtherRecordsAlone() {
        // dungeons 1 and 2 stored, dungeon 2's scene fetched (column 1); dungeon 1 is marked in column 2
        CopyerList.updateRecords(1, new int[][] {{1, 0, 0, 0}, {2, 1, 0, 0}}, 2, 2);
        CopyerList.loadRecords();

        assertEquals(2, CopyerList.recordCount);
        assertEquals(1, CopyerList.records[0][2]);
        assertEquals(0, CopyerList.records[1][2]);
    }

    @Test
    public void teamListsHelpButtonAsksForMessage11AndItsDialogLeadsBack() throws Exception {
        // not passed: "组队" opens its team list; its second button asks for message 11 (0x1018)
        toDetailOfDungeon2(-1);
        Midp.keys(FIRE);
        BattleResultPanel.update();
        assertEquals(4, BattleResultPanel.actionKind);
        PacketBatch.flush();
        Midp.keys(DOWN);
        BattleResultPanel.update();
        Midp.keys(FIRE);
        BattleResultPanel.update();
        assertEquals(Arrays.asList(0x1018), requestTypes(PacketBatch.flush()));

        GameScreen.handleUseItemResponse(new TestStream().b(0).u("help").open("packetExe"));
        assertEquals(16, BattleResultPanel.actionKind);
        Midp.keys(FIRE);
        BattleResultPanel.update();
        assertEquals(4, BattleResultPanel.actionKind);
    }

    @Test
    public void teamListsRefreshIsAllowedTenSecondsAfterTheGroupPanelsRefresh() throws Exception {
        toDetailOfDungeon2(-1);
        Midp.keys(FIRE);
        BattleResultPanel.update();
        assertEquals(4, BattleResultPanel.actionKind);
        // the group panel's refresh, 20 s ago: it keeps its time in milliseconds and closes the latch
        Field last = BattleResultPanel.class.getDeclaredField("lastRefreshTime");
        last.setAccessible(true);
        last.setLong(null, ThreadUtil.currentTimeMillis() - 20000L);
        Field allowed = BattleResultPanel.class.getDeclaredField("refreshAllowed");
        allowed.setAccessible(true);
        allowed.setBoolean(null, false);
        TipPanel.setTipVisible(false);
        PacketBatch.flush();

        Midp.keys(FIRE); // the team list's first button: refresh
        BattleResultPanel.update();
        assertEquals(Arrays.asList(0x1932), requestTypes(PacketBatch.flush()));
        assertFalse(TipPanel.tipVisible);
    }

    /** The chooser on the second dungeon of a chapter of two (the first passed), then its detail. */
    private static void toDetailOfDungeon2(int grade) throws Exception {
        CopyerList.loadGameScripts();
        // its scene fetched before: the record a download's start stores, flag 1 for dungeon 2
        CopyerList.updateRecords(2, new int[1][4], 1, 1);
        BattleResultPanel.startSession(3);
        BattleResultPanel.onCommand(new TestStream().b(0).open("packetExe"));
        BattleResultPanel.onGroupList(new TestStream().b(0, 1)
                .s(1, 11, 1, 10).u("A").z(true).b(2).s(1).z(true).b(2).s(2).z(true).b(grade)
                .open("packetExe"));
        assertEquals(2, chosenStage());
        Midp.keys(FIRE);
        BattleResultPanel.update();
        assertEquals(3, BattleResultPanel.actionKind);
    }

    /** The stage id the chooser stands on: chapterUnits[currentIndex][selectedIndex]. */
    private static int chosenStage() throws Exception {
        short[][] units = (short[][]) field("chapterUnits");
        return units[((Integer) field("currentIndex")).intValue()][((Integer) field("selectedIndex")).intValue()];
    }

    private static Object field(String name) throws Exception {
        Field f = BattleResultPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** The request codes of a flushed batch: header, count, then id, id, length, code, body each. */
    private static List<Integer> requestTypes(byte[] batch) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(batch));
        in.readUTF();
        List<Integer> types = new ArrayList<Integer>();
        for (int n = in.readByte(); n > 0; n--) {
            in.readLong();
            in.readLong();
            int length = in.readShort();
            types.add(in.readShort() & 0xffff);
            in.skipBytes(length);
        }
        return types;
    }
}
