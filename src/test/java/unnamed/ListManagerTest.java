package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ListManagerTest {
    private static final int UP = 1;
    private static final int DOWN = 2;

    @Test
    public void keysScrollTheSelectionAndStopAtTheEnds() throws Exception {
        ListManager.clearAll();
        WindowRegistry.clearInput();
        // a 50 px high list of three 20 px rows, as the screens build theirs
        ListManager.addList("rows", new short[] {0, 0, 100, 50});
        for (int i = 0; i < 3; i++) {
            ListManager.setItemSize("rows", 20);
        }

        assertEquals(1, step(DOWN));
        assertEquals(2, step(DOWN));
        // the last row is scrolled into view: its bottom (2 * 23 + 20) meets the list's 50 px
        assertEquals(16, ListManager.getList("rows")[4]);
        // past the last row the caller is told the count and the selection stays on the last row
        assertEquals(3, step(DOWN));
        assertEquals(2, ListManager.getSelected("rows"));

        assertEquals(1, step(UP));
        assertEquals(0, step(UP));
        assertEquals(0, ListManager.getList("rows")[4]);
        assertEquals(-1, step(UP));
        assertEquals(0, ListManager.getSelected("rows"));
    }

    // one frame with the key down, then one without it, as MainCanvas records a press and release
    private static int step(int key) throws Exception {
        Midp.keys(key);
        int result = ListManager.handleInput("rows", 1);
        ListManager.handleInput("rows", 1);
        return result;
    }
}
