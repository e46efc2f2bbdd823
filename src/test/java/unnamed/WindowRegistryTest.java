package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import main.MainCanvas;

import org.junit.Before;
import org.junit.Test;

/**
 * WindowRegistry reading the key and pointer state that MainCanvas's event handlers record.
 */
public class WindowRegistryTest {
    /** MainCanvas's bit for key 5. */
    private static final int KEY_5 = 0x100;

    private Object canvas;

    @Before
    public void setUp() throws Exception {
        // Building a Canvas needs an emulated device, and MainCanvas's constructor starts the game
        // thread; the event handlers only touch MainCanvas's static input state, so an instance is
        // allocated without its constructor.
        Class unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        canvas = unsafeClass.getMethod("allocateInstance", new Class[] {Class.class})
                .invoke(theUnsafe.get(null), new Object[] {MainCanvas.class});
        // As MainCanvas's constructor sets it: digit keys are not mapped to game actions.
        GameConstants.digitsAsActions = false;
        WindowRegistry.clearInput();
    }

    private void send(String event, int[] args) throws Exception {
        Class[] types = new Class[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = Integer.TYPE;
            values[i] = Integer.valueOf(args[i]);
        }
        Method handler = MainCanvas.class.getDeclaredMethod(event, types);
        handler.setAccessible(true);
        handler.invoke(canvas, values);
    }

    @Test
    public void keyPressIsReadOnceThenCleared() throws Exception {
        send("keyPressed", new int[] {Canvas.KEY_NUM5});
        assertTrue(WindowRegistry.isKeyPressed(KEY_5));
        assertFalse(WindowRegistry.isKeyPressed(KEY_5));
        assertTrue(WindowRegistry.isKeyHeld(KEY_5));
        WindowRegistry.clearInput();
        assertFalse(WindowRegistry.isKeyHeld(KEY_5));
    }

    @Test
    public void pointerPressHitsOnlyInsideTheRectangle() throws Exception {
        send("pointerPressed", new int[] {110, 105});
        assertTrue(WindowRegistry.fillRect(1, 100, 100, 20, 10));
        assertFalse(WindowRegistry.fillRect(1, 130, 100, 20, 10));
        send("pointerReleased", new int[] {110, 105});
        assertFalse(WindowRegistry.fillRect(1, 100, 100, 20, 10));
    }
}
