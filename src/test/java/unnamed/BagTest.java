package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player's bag, which the callers name BagData, Bag and BagManager: RecordDatabase reads it
 * from the record sync reply, and a reward reply brings the player fields and the bag anew.
 */
public class BagTest {

    @BeforeClass
    public static void setUp() {
        Midp.boot();
    }

    @Test
    public void bagLoadedFromTheSyncIsReplacedByTheBagOfARewardReply() throws Exception {
        // 0x8104: gold, a second amount, two item stacks, no equipment, capacity 40
        RecordDatabase.loadRecords(bag(new TestStream(), new int[][] {{7, 3}, {9, 1}}, 0).open("sync"));
        assertArrayEquals(new short[] {7, 9}, RecordDatabase.getRecordIds());
        assertEquals(40, RecordDatabase.getTypeCode());
        assertTrue(RecordDatabase.consumeDirtyFlag());
        assertFalse(RecordDatabase.consumeDirtyFlag());

        // a task reward: level, copper, prestige, grain, then the bag with one more stack and a
        // piece of equipment, then the message
        TestStream reward = new TestStream().b(0).b(12).l(1000L, 5L, 800L);
        bag(reward, new int[][] {{7, 4}, {9, 1}, {11, 2}}, 1).u("ok");
        CommandHandler.onRewardResult(reward.open("reward"));

        assertEquals(12, PlayerInfo.getLevel());
        assertEquals(1000L, PlayerInfo.getGold());
        assertEquals(5L, PlayerInfo.getTimer());
        assertEquals(800L, PlayerInfo.getBonusPoints());
        assertArrayEquals(new short[] {7, 9, 11}, RecordDatabase.getRecordIds());
        assertEquals(4, RecordDatabase.sumCountsForId(7L));
        assertEquals(1, GameDataStore.getCatalogSize());
        assertTrue(RecordDatabase.consumeDirtyFlag());
    }

    // RecordDatabase.loadRecords' layout: long gold; long; short n; n x {short id; short count};
    // the equipment (GameDataStore.loadCatalog); short capacity; short; short; byte
    private static TestStream bag(TestStream out, int[][] stacks, int equipment) throws Exception {
        out.l(50L, 0L).s(stacks.length);
        for (int i = 0; i < stacks.length; i++) {
            out.s(stacks[i][0], stacks[i][1]);
        }
        out.s(equipment);
        for (int i = 0; i < equipment; i++) {
            out.l(500L + i).s(3).b(0).s(0).b(0, 0).s(0);
        }
        return out.s(40, 0, 0).b(0);
    }
}
