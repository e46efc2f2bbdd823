package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test support: MicroEmulator without a window. {@link #start(String)} runs a MIDlet (the program from
 * its start) on the emulator's own threads with in-memory record stores; the screen is painted into
 * an image that {@link #screen()} returns, and keys go in through the emulator's display, as a phone's
 * keypad would send them.
 */
public final class Midp
{
    private static Common emulator;
    private static MutableImage screen;
    /** The last URL the MIDlet asked the platform to open (MIDlet.platformRequest). */
    public static volatile String requestedUrl;

    private Midp()
    {
    }

    /**
     * Starts the MIDlet of the given class (once per JVM; surefire forks one JVM per test class), or
     * with null only sets up the device and the record stores, for tests that draw or store without
     * running the program.
     */
    public static synchronized void start(String midletClass)
    {
        if (emulator != null)
            return;
        final J2SEInputMethod inputMethod = new J2SEInputMethod();
        final J2SEFontManager fontManager = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext()
        {
            private final J2SEDeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

            private final DisplayComponent displayComponent = new DisplayComponent()
            {
                public void addDisplayRepaintListener(DisplayRepaintListener l)
                {
                }

                public void removeDisplayRepaintListener(DisplayRepaintListener l)
                {
                }

                public MutableImage getDisplayImage()
                {
                    return screen();
                }

                public void repaintRequest(int x, int y, int width, int height)
                {
                    MIDletAccess access = MIDletBridge.getMIDletAccess();
                    if (access != null && access.getDisplayAccess() != null)
                        access.getDisplayAccess().paint(screen().getGraphics());
                }
            };

            public DisplayComponent getDisplayComponent()
            {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod()
            {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay()
            {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager()
            {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name)
            {
                return Midp.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url)
            {
                requestedUrl = url;
                return false;
            }
        };
        emulator = new Common(context);
        List params = new ArrayList(Arrays.asList(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "240", "320"}));
        if (midletClass != null)
            params.add(midletClass);
        emulator.initParams(params, new DeviceEntry("Resizable device", null, DeviceImpl.RESIZABLE_LOCATION, true,
                false), J2SEDevice.class);
        if (midletClass != null)
            emulator.initMIDlet(true);
    }

    /** The image the current screen is painted into. */
    public static synchronized MutableImage screen()
    {
        if (screen == null)
        {
            DeviceDisplay display = emulator.getDevice().getDeviceDisplay();
            screen = new J2SEMutableImage(display.getFullWidth(), display.getFullHeight());
        }
        return screen;
    }

    /** Presses and releases a key, as the keypad does, leaving the game two frames to see it. */
    public static void press(int keyCode)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        sleep(100);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(50);
    }

    /** Taps the screen at a point. */
    public static void tap(int x, int y)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        sleep(100);
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
        sleep(50);
    }

    /** A condition that the test waits for. */
    public interface Condition
    {
        boolean holds();
    }

    /** Waits until the condition holds, or fails the test after the given time. */
    public static void waitFor(String what, long millis, Condition condition)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    /** Counts the pixels of the screen that are not the given colour (0xRRGGBB). */
    public static int pixelsOtherThan(Image image, int rgb)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int count = 0;
        for (int i = 0; i < pixels.length; i++)
            if ((pixels[i] & 0xFFFFFF) != rgb)
                count++;
        return count;
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
