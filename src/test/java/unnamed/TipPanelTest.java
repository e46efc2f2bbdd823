package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;

import main.MainCanvas;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.j2se.J2SEFontManager;

public class TipPanelTest
{
    @Test
    public void typedDialogIsAnsweredByKeysAndReadBackByCheckTipResult() throws Exception
    {
        // TipPanel sizes the dialog from the font, which MicroEmulator measures through its device
        final FontManager fonts = new J2SEFontManager();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] { Device.class },
                (proxy, method, args) -> method.getName().equals("getFontManager") ? fonts : null));
        UiDraw.setFont2(Font.getDefaultFont());

        // kind 2, mode 0: a confirm and a return button, as the login screens show it
        TipPanel.showTypedDialog((byte) 2, "?", (byte) 0);
        TipPanel.setTipVisible(true);
        assertTrue(TipPanel.isTipShowing());

        press(2); // down moves the cursor to the return button, nothing is chosen yet
        assertEquals(-1, TipPanel.checkTipResult());
        press(65536); // fire chooses it
        assertEquals(1, TipPanel.checkTipResult());
        assertFalse(TipPanel.isTipShowing());
    }

    // the bits MainCanvas.keyPressed sets for the key, read back by WindowRegistry.isKeyPressed
    private static void press(int keys) throws Exception
    {
        Field pressed = MainCanvas.class.getDeclaredField("pressedKeys");
        pressed.setAccessible(true);
        pressed.setInt(null, keys);
    }
}
