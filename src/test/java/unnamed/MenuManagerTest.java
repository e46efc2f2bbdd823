package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuManagerTest {
    private static final int DOWN = 2;
    private static final int FIRE = 0x10000;

    @Test
    public void fireKeyConfirmsTheFocusedItemOnce() throws Exception {
        MenuManager.clearAll();
        WindowRegistry.clearInput();
        // a button group as the screens place theirs: each item at its own position
        assertEquals(0, MenuManager.addGroup("pop"));
        MenuManager.addItemAt("pop", "sure", 10, 100);
        MenuManager.addItemAt("pop", "return", 60, 100);

        Midp.keys(DOWN);
        assertEquals("return0", MenuManager.pollSelection("pop", 1));
        Midp.keys(FIRE);
        assertEquals("return2", MenuManager.pollSelection("pop", 1));
        // the press is consumed: the next frame reports the focused item without a choice
        assertEquals("return0", MenuManager.pollSelection("pop", 1));
        assertEquals(1, MenuManager.getSelected("pop"));
    }
}
