/*
 * Loads each lookup table from a small stream of two records written in its loader's field order.
 * Each test then checks that the second record can be found by id or key, by position, or by a
 * related table. The loaders keep their tables in static state, so a later test's load replaces an
 * earlier one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

/**
 * Each table loaded from a small stream in the layout its loader reads, then looked up by id and
 * by index.
 */
public class GameTablesTest {

    @Test
    public void buildingTableIsFoundByItsKey() throws IOException {
        // Buildings with keys 10 and 11. The second value of the (-1, 7) pair is the group that
        // getUnitGroup returns.
        TestStream t = new TestStream().s(2);
        String[] names = {"Farm", "Mint"};
        for (int k = 0; k < 2; k++) {
            t.s(10 + k).b(0).u(names[k]).b(1).s(0).u("title").b(1).s(300).s(-1, 7).b(0, 0, 0, 0);
        }
        GameStateLoader.loadTechTree(t.open("building"));

        // Key 11 was written second, so it is found at index 1.
        assertEquals(1, GameTables.indexOfKey(11));
        assertEquals("Mint", GameStateLoader.getUnitName(11));
        assertEquals(7, GameStateLoader.getUnitGroup(11));
    }

    @Test
    public void researchPastItsEndTimeIsCompletedByTick() throws IOException {
        GameStateLoader.loadUnitTypes(new TestStream().s(2).s(4).u("Iron").b(0).s(0).s(5).b(0, 0, 0)
                .s(9).u("Bows").b(0).s(0).s(5).b(0, 0, 0).open("tech"));
        // End times are compared with this elapsed clock. Tech 4's research ended 1 ms ago and
        // tech 9's ends an hour (3600000 ms) from now.
        long now = GameStateMachine.getElapsed();
        GameStateLoader.loadResearch(new TestStream().b(2).b(4, 0, 1).l(1001L, 5001L, now - 1L)
                .b(9, 0, 2).l(1001L, 5001L, now + 3600000L).open("research"));
        // After the tick the test expects 2 in both stats for tech 4, whose end time has passed,
        // and 0 in stat B for tech 9, which is still running.
        GameStateLoader.tick();

        assertEquals(2, GameStateLoader.getStatB(4));
        assertEquals(2, GameStateLoader.getStatA(4));
        assertEquals(0, GameStateLoader.getStatB(9));
        assertEquals("Bows", GameStateLoader.getStatName(9));
    }

    @Test
    public void soldierTableIsFoundByIdAndPosition() throws IOException {
        TestStream t = new TestStream().s(2);
        String[] names = {"Pike", "Bow"};
        for (int k = 0; k < 2; k++) {
            t.s(3 + k, 0).u(names[k]).b(0, 0).s(0, 0, 0, 0, 0).b(6).s(0, 0).i(0).s(0).u("d").b(0)
                    .s(0).b(0).s(0).b(0).s(0).b(0).s(0, 0, 0, 0).b(0);
        }
        DataTable.load(t.open("soldier"));

        assertEquals("Bow", DataTable.getName(4));
        // Ids keep their stream order, so the second soldier's id, 4, is at position 1.
        assertEquals(4, DataTable.getIds()[1]);
    }

    @Test
    public void guideItemsAreFoundById() throws IOException {
        TestStream t = new TestStream().s(2);
        for (int k = 0; k < 2; k++) {
            // Item k gets type k + 1, so item 21 has type 2.
            t.s(20 + k, 3814).u("item" + k, "text" + k).b(k + 1).u("").b(0, 0, 0, 0).s(0).b(0).i(0);
        }
        ItemTable.loadTable(t.open("guide"));

        assertEquals("item1", ItemTable.getName((short) 21));
        assertEquals(2, ItemTable.getType((short) 21));
    }

    @Test
    public void dungeonTableIsFoundByIdAndIndex() throws IOException {
        TestStream t = new TestStream().s(2);
        for (int k = 0; k < 2; k++) {
            t.s(30 + k, 0, 0, 5).u("stage" + k).s(0).u("info", "sub", "tip").b(0, 0).b(1).s(40).b(1).b(3)
                    .b(0).b(0).b(0).b(0).b(0).s(0, 0, 0).b(0).u("").i(0).b(0).u("x", "note", "snd").b(0)
                    .u("cap");
        }
        ItemData.load(t.open("dungeon"));

        assertEquals(1, ItemData.indexOf((short) 31));
        assertEquals("stage1", ItemData.getName((short) 31));
        // The expected 3 is the value written after the 40 in stage 31's record.
        assertEquals(3, ItemData.getLinks((short) 31)[0][1]);
    }

    @Test
    public void troopTableIsFoundByKeyAndByValue() throws IOException {
        // Rows are 3001 to 9001 (flag 2, count 150) and 3002 to 9002 (flag 5, count 70).
        KeyValueTable.load(new TestStream().b(2).l(3001L, 9001L).b(2).i(150).l(3002L, 9002L).b(5).i(70)
                .open("troops"));

        assertEquals(70L, KeyValueTable.getCountByKey(3002L));
        assertEquals(5, KeyValueTable.getFlagByKey(3002L));
        // Looks up by value: general 9001 leads back to its key, 3001.
        assertEquals(3001L, KeyValueTable.getValue(9001L));
    }

    @Test
    public void recordTableIsFoundByIdThenIndex() throws IOException {
        TestStream t = new TestStream().b(2);
        for (int k = 0; k < 2; k++) {
            // Record 600 + k gets level k + 1, so record 601 is at index 1 with level 2.
            t.l(600L + k).b(k + 1).s(0, 0).b(0).i(0, 0).s(0).b(0).b(0);
        }
        RecordTable.loadRecords(t.open("records"));

        int index = RecordTable.indexOfId(601L);
        assertEquals(1, index);
        assertEquals(2, RecordTable.getLevel(index));
    }

    @Test
    public void resourceSiteShowsTheNameAndIconOfItsKind() throws IOException {
        // Kind 1 is Forest with icon 40 and kind 2 is Mine with icon 41.
        RecordTable.loadRewards(new TestStream().s(2).s(1).u("Forest").s(40, 0).u("wood").s(0, 5).b(0)
                .s(2).u("Mine").s(41, 0).u("ore").s(0, 9).b(0).open("kinds"));
        RecordTable.loadRecords(new TestStream().b(1).l(700L).b(3).s(12, 34).b(2).i(0, 0).s(0).b(0).b(0)
                .open("sites"));

        int index = RecordTable.indexOfId(700L);
        assertEquals("Mine", RecordTable.getName(index));
        // The site is of kind 2, so its name comes from Mine and its icon is 41 passed through
        // PathHelper.mapResourceId.
        assertEquals(PathHelper.mapResourceId((short) 41), RecordTable.getIconId(RecordTable.getKind(index)));
    }
}
