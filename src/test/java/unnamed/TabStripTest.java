/*
 * Tests a three-tab strip named "ranks". Each step injects a key, passes it to handleKey and reads
 * back the selected index. The private scroll offset is read by reflection so that key navigation
 * and setSelectedIndex can be compared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TabStripTest {
    private static final int LEFT = 4;
    private static final int RIGHT = 8;

    @Test
    public void leftAndRightKeysSwitchTabsWithinTheStrip() throws Exception {
        threeTabs();

        assertEquals(1, step(RIGHT));
        assertEquals(2, step(RIGHT));
        // A third RIGHT on the last tab keeps index 2, and the LEFT steps below likewise stop at
        // 0: moves stop at the ends rather than wrapping.
        assertEquals(2, step(RIGHT));
        assertEquals(1, step(LEFT));
        assertEquals(0, step(LEFT));
        assertEquals(0, step(LEFT));
    }

    @Test
    public void selectingATabScrollsItIntoTheNarrowedStripAsKeysDo() throws Exception {
        threeTabs();
        // Set before the key steps, so both ways of selecting scroll the same narrowed strip.
        TabStrip.setTabWidth("ranks", 80);
        step(RIGHT);
        step(RIGHT);
        short byKeys = scrollOffset();

        TabStrip.setSelectedIndex("ranks", 0);
        assertEquals(0, scrollOffset());
        TabStrip.setSelectedIndex("ranks", 2);
        assertEquals(byKeys, scrollOffset());
    }

    // three icon tabs, as the country screen builds its "memberrank" strip
    private static void threeTabs() {
        // Clears tabs and pending input first, so that state left by the other test does not carry
        // over.
        TabStrip.reset();
        WindowRegistry.clearInput();
        TabStrip.addTab("ranks", new short[] {0, 40, 240, 200});
        TabStrip.addTabItem("ranks", new short[] {2349, 2348}, null);
        TabStrip.addTabItem("ranks", new short[] {2369, 2368}, null);
        TabStrip.addTabItem("ranks", new short[] {2345, 2344}, null);
    }

    private static short scrollOffset() throws Exception {
        return ((short[]) MailJobsTest.read(TabStrip.class, "scrollOffset"))[0];
    }

    private static int step(int key) throws Exception {
        Midp.keys(key);
        // Midp.keys must come first, because handleKey reads the key it set.
        TabStrip.handleKey("ranks", 1);
        return TabStrip.getSelectedIndex("ranks");
    }
}
