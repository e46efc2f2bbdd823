package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TabStripTest {
    private static final int LEFT = 4;
    private static final int RIGHT = 8;

    @Test
    public void leftAndRightKeysSwitchTabsWithinTheStrip() throws Exception {
        TabStrip.reset();
        WindowRegistry.clearInput();
        // three icon tabs, as the country screen builds its "memberrank" strip
        TabStrip.addTab("ranks", new short[] {0, 40, 240, 200});
        TabStrip.addTabItem("ranks", new short[] {2349, 2348}, null);
        TabStrip.addTabItem("ranks", new short[] {2369, 2368}, null);
        TabStrip.addTabItem("ranks", new short[] {2345, 2344}, null);

        assertEquals(1, step(RIGHT));
        assertEquals(2, step(RIGHT));
        assertEquals(2, step(RIGHT));
        assertEquals(1, step(LEFT));
        assertEquals(0, step(LEFT));
        assertEquals(0, step(LEFT));
    }

    private static int step(int key) throws Exception {
        Midp.keys(key);
        TabStrip.handleKey("ranks", 1);
        return TabStrip.getSelectedIndex("ranks");
    }
}
