package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TipPanelTest
{
    @Test
    public void typedDialogIsAnsweredByKeysAndReadBackByCheckTipResult() throws Exception
    {
        Midp.boot();

        // kind 2, mode 0: a confirm and a return button, as the login screens show it
        TipPanel.showTypedDialog((byte) 2, "?", (byte) 0);
        TipPanel.setTipVisible(true);
        assertTrue(TipPanel.isTipShowing());

        Midp.keys(2); // down moves the cursor to the return button, nothing is chosen yet
        assertEquals(-1, TipPanel.checkTipResult());
        Midp.keys(65536); // fire chooses it
        assertEquals(1, TipPanel.checkTipResult());
        assertFalse(TipPanel.isTipShowing());
    }
}
