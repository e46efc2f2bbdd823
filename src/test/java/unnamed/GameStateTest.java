/*
 * Builds byte streams value by value with TestStream, opens each under a key and hands it to the
 * client's loaders, then reads the results back through PlayerInfo, GameStateLoader, RecordStore2,
 * KeyValueTable, ItemStore and RecordTable2. The loaders keep what they read in static state, so
 * one test can reuse another's login state. Each stream must follow its reader's field order
 * exactly, because the values are read one after another.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

/**
 * The player state in the layout GameState's class comment gives, read by the client's own
 * readers and read back through PlayerInfo and the tables it fills.
 */
public class GameStateTest {

    /**
     * Writes one player record. Only the name and gold change between callers. The 80 closing the
     * fourth group is the value both the login and sync tests expect from getTickC.
     */
    private static TestStream player(TestStream t, String name, long gold) throws IOException {
        return t.l(7L).u(name).b(12).l(gold, 3000L, 4L).b(0).s(2).l(0L, 0L, 0L, 0L).b(0).i(100, 50)
                .l(0L, 0L, 20L, 80L).b(3, 5, 0, 0, 0).s(0).i(0, 0, 0, 0, 0).l(0L, 0L).i(0);
    }

    @Test
    public void loginStateFillsPlayerFiefsGeneralsTroopsAndCities() throws IOException {
        // The login stream holds these sections in this order: player, research, fiefs, slot
        // counts, generals of groups 0 and 1, equipment links, troops, world cities and two
        // closing flags.
        TestStream t = player(new TestStream(), "Liu", 5000L);
        t.b(0);                                                    // research
        // Fief 1001 is placed in city 77 with one building whose time is 5001, the value
        // getRowTime(0, 0) returns.
        t.b(4, 1).l(1001L).b(3, 1).u("Fief").l(77L).i(100, 50).s(0, 0).b(1).s(0, 0).b(0)
                .b(0, 0, 0, 0, 0)                                  // pages, two amount lists
                .b(1).b(0).l(5001L).b(2, 1).i(0, 0).l(0L).b(0).l(5001L);  // one building
        t.b(0);                                                    // slot counts
        // General 9001, Zhao at level 8, carries 1001 and 3001. The 3001 is the key that later
        // finds his troop row.
        t.b(1).l(9001L).u("Zhao").b(8, 0).s(0, 0).b(0).i(0, 0).s(0, 0, 0, 0, 0, 10, 10, 0, 0).i(0)
                .b(0, 0).s(0, 0).b(0).s(0, 0).l(1001L, 3001L).i(0, 0).s(0, 0).l(0L).b(0).s(0, 0)
                .i(0, 0).s(0);                                     // generals, group 0
        t.b(0);                                                    // generals, group 1
        t.b(0);                                                    // equipment links
        // One troop row joins key 3001 to general 9001 with a count of 150.
        t.b(1).l(3001L, 9001L).b(2).i(150);                        // troops
        t.s(1).l(77L).b(0x12).u("Luoyang").s(10, 20);              // world cities
        // The test expects GameData.isEnabledA to be true once these two flags are read.
        t.z(true, false);
        PlayerInfo.loadAllState(t.open("login"));

        assertEquals("Liu", PlayerInfo.getPlayerName());
        assertEquals(5000L, PlayerInfo.getGold());
        assertEquals(80L, PlayerInfo.getTickC());
        assertEquals(0, GameStateLoader.indexOfId(1001L));
        assertEquals(1001L, GameStateLoader.getIdAt(0));
        assertEquals(77L, GameStateLoader.cityOf(1001L));
        assertEquals(5001L, GameStateLoader.getRowTime(0, 0));
        assertEquals(0, RecordStore2.indexOf(0, 9001L));
        assertEquals("Zhao", RecordStore2.getName(0, 0));
        assertEquals(8, RecordStore2.getLevel(0, 0));
        // The general's start time is used as the troop key, so reaching 150 shows it was read as
        // 3001.
        assertEquals(150L, KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, 0)));
        assertEquals("Luoyang", ItemStore.getName(77L));
        assertEquals(10, ItemStore.getLevel(77L));
        assertTrue(GameData.isEnabledA());
    }

    @Test
    public void fiefMovedToACityWithALargeIdKeepsThatId() throws IOException {
        // Reuses the login state so that index 0 holds fief 1001. 40000 is larger than a short can
        // hold (32767), so the assertion checks that the full value is kept.
        loginStateFillsPlayerFiefsGeneralsTroopsAndCities();
        // the city that a fief move's reply (FiefScreen.applyBuild) names
        GameStateLoader.setTimeAt(0, 40000L);

        assertEquals(40000L, GameStateLoader.getTimeAt(0));
    }

    @Test
    public void researchOfATechTheTableLacksIsSkippedWhole() throws IOException {
        // Only techs 1 and 2 are known here, and tech 1 sits at index 0 of the research arrays.
        RecordTable2.techIds = new byte[] {1, 2};
        // tech 3, which the client's table does not list, then tech 1 at level 4
        String key = new TestStream().b(2).b(3, 2, 1).l(0L, 0L, 0L).b(1, 0, 4).l(11L, 12L, 5000L)
                .b(7).open("research");
        GameStateLoader.loadResearch(key);

        assertEquals(4, RecordTable2.researchLevels[0]);
        assertEquals(5000L, RecordTable2.researchEndTimes[0]);
        // The 7 written after both entries is read straight after loadResearch. This shows that
        // skipping tech 3 used up all of its fields.
        assertEquals(7, DataReader.readByte2(key));
    }

    @Test
    public void generalsLoadedAnewKeepTheirEquipment() throws IOException {
        RecordStore2.load(0, general(new TestStream().b(1)).open("generals"));
        // general 9001 wears item 9901
        RecordStore2.loadLinks(new TestStream().l(9001L).b(1).l(9901L)
                .b(1).l(9901L).s(3).b(0).s(0).b(0, 0).s(1).open("links"));
        // Loading the same general a second time, after his links, must not drop item 9901.
        RecordStore2.load(0, general(new TestStream().b(1)).open("generals again"));

        assertArrayEquals(new long[] {9901L}, RecordStore2.getLinks(9001L));
    }

    private static TestStream general(TestStream t) throws IOException {
        return t.l(9001L).u("Zhao").b(8, 0).s(0, 0).b(0).i(0, 0).s(0, 0, 0, 0, 0, 10, 10, 0, 0).i(0)
                .b(0, 0).s(0, 0).b(0).s(0, 0).l(1001L, 3001L).i(0, 0).s(0, 0).l(0L).b(0).s(0, 0)
                .i(0, 0).s(0);
    }

    @Test
    public void syncTagsChangeOnlyTheirFieldsAndKeepTheLastScore() throws IOException {
        PlayerInfo.loadState(player(new TestStream(), "Liu", 5000L).open("record"));
        // Tag 0 sets level 13 and tag 2 sets 40. The leading 6000 replaces the record's gold of
        // 5000.
        GameState.readSync(new TestStream().l(6000L, 3500L).i(120, 60, 0, 0)
                .b(2).b(0).b(13).b(2).l(40L).open("sync"));
        // Two rounds, so the second one repeats a score that is already held. The last timer is
        // expected to stay at 40, the first sync's value, while the score becomes 55.
        for (int round = 0; round < 2; round++) {
            GameState.readSync(new TestStream().l(6000L, 3500L).i(120, 60, 0, 0)
                    .b(1).b(2).l(55L).open("sync"));
        }

        assertEquals(13, PlayerInfo.getLevel());
        assertEquals(6000L, PlayerInfo.getGold());
        assertEquals(55L, PlayerInfo.getScore());
        assertEquals(40L, PlayerInfo.getLastTimer());
        assertEquals(80L, PlayerInfo.getTickC());
    }
}
