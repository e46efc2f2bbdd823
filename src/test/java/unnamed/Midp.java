package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainCanvas;
import main.MainMIDlet;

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
    private static boolean booted;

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

    /**
     * Sets up the game as MainCanvas's constructor does (screen size, image loader, fonts) and as the
     * game thread's first frame does (GameStateMachine.reset: the configuration, the sentence table,
     * the layout), without starting the game thread: for tests that run a screen's frames themselves.
     * The screen draws into {@link #screen()}, as MainCanvas.paint hands its Graphics on.
     */
    public static synchronized void boot()
    {
        if (booted)
            return;
        booted = true;
        start(null);
        // the MIDlet made but not started, so that images load from its JAR
        MIDletBridge.setCurrentMIDlet(new MainMIDlet());
        GameConstants.digitsAsActions = false;
        GameConstants.screenWidth = screen().getWidth();
        GameConstants.screenHeight = screen().getHeight();
        EffectPlayer.start2();
        EffectPlayer.setMaxCacheBytes(1024 * 1024 * 10);
        UiDraw.setFont2(GameConstants.defaultFont);
        TextWrapper.setFont(GameConstants.defaultFont);
        GameStateMachine.reset();
        Graphics g = screen().getGraphics();
        g.setFont(GameConstants.defaultFont);
        GameScreen2.setGraphics(g);
        UiDraw.setGraphics(g);
    }

    /**
     * Marks keys pressed in this frame as MainCanvas.keyPressed does, for the next WindowRegistry.isKeyPressed
     * (its bits: 1 up, 2 down, 4 left, 8 right, 0x100 key 5, 0x10000 fire, 0x20000 and 0x40000 soft keys).
     */
    public static void keys(int bits) throws Exception
    {
        Field pressed = MainCanvas.class.getDeclaredField("pressedKeys");
        pressed.setAccessible(true);
        pressed.setInt(null, bits);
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
        // a menu takes a move only 150 ms after its last one (MenuManager.repeatDelay)
        sleep(150);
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
