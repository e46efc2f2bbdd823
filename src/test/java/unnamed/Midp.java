package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerArray;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainCanvas;
import main.MainMIDlet;

import org.microemu.DisplayAccess;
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
 * an image that {@link #screen()} returns, and keys and taps go in as a phone's keypad and screen
 * would send them, between the game's frames.
 */
public final class Midp
{
    private static Common emulator;
    private static MutableImage screen;
    /** The last URL the MIDlet asked the platform to open (MIDlet.platformRequest). */
    public static volatile String requestedUrl;
    private static boolean booted;
    /** The time of a frame of the game on a machine that keeps its pace (MainCanvas.run). */
    private static final int FRAME = 40;
    /** How many times as long a test's waits may grow on a slow machine, for the game's frames. */
    private static final int SLOWER = 4;
    /** Frames painted: MainCanvas.run asks for a paint after each update of the game and waits for it. */
    private static volatile int frames;
    /** Run by each paint, at the end of a frame, while the game waits for it (see hold). */
    private static volatile Runnable atFrameEnd;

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
                    frames++;
                    Runnable action = atFrameEnd;
                    if (action != null)
                        action.run();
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

    /**
     * Presses and releases a key as the keypad does (see hold), then leaves a menu the time it takes
     * between two moves, and the game the frames a press lasts at its pace.
     */
    public static void press(int keyCode)
    {
        int down = hold("key", new Object[] {keyCode}, int.class);
        // a menu takes a move only 150 ms after its last one (MenuManager.repeatDelay)
        pause(150);
        awaitFrame(down + 4, SLOWER * 250);
    }

    /** Taps the screen at a point (see hold), and leaves the game the frames a tap lasts at its pace. */
    public static void tap(int x, int y)
    {
        int down = hold("pointer", new Object[] {x, y}, int.class, int.class);
        pause(50);
        awaitFrame(down + 3, SLOWER * 150);
    }

    /**
     * Puts a key or the pointer down at the end of a frame and lets it up at the end of a later one,
     * so that however slow the machine, the game's updates (MainCanvas.run: one between two paints)
     * see it as a keypad's press of about 100 ms: up at the end of the update that took it (cleared
     * MainCanvas.pressedKeys, or the pointer reset), so that no later update takes it for a held key
     * again; else once two updates and 100 ms have passed. On a screen other than the game's canvas
     * it goes through the emulator's display for 100 ms. Returns the frame it went down in.
     */
    private static int hold(String kind, final Object[] args, Class<?>... types)
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        final Displayable canvas = display.getCurrent();
        try
        {
            if (!(canvas instanceof MainCanvas))
            {
                DisplayAccess.class.getMethod(kind + "Pressed", types).invoke(display, args);
                pause(100);
                DisplayAccess.class.getMethod(kind + "Released", types).invoke(display, args);
                return frames;
            }
            final Method down = Canvas.class.getDeclaredMethod(kind + "Pressed", types);
            final Method up = Canvas.class.getDeclaredMethod(kind + "Released", types);
            down.setAccessible(true);
            up.setAccessible(true);
            final Field pressed = MainCanvas.class.getDeclaredField("pressedKeys");
            pressed.setAccessible(true);
            final long start = System.currentTimeMillis();
            // the frame it went down in (-1 before), the key's bits in pressedKeys, 1 once up
            final AtomicIntegerArray hold = new AtomicIntegerArray(new int[] {-1, 0, 0});
            atFrameEnd = () -> {
                try
                {
                    if (hold.get(0) < 0)
                    {
                        int before = pressed.getInt(null);
                        down.invoke(canvas, args);
                        hold.set(1, pressed.getInt(null) & ~before);
                        hold.set(0, frames);
                        return;
                    }
                    boolean taken = args.length == 1 ? (pressed.getInt(null) & hold.get(1)) != hold.get(1)
                            : MainCanvas.pointerX != (Integer) args[0] || MainCanvas.pointerY != (Integer) args[1];
                    if (taken || frames - hold.get(0) >= 2 && System.currentTimeMillis() - start >= 100)
                    {
                        atFrameEnd = null;
                        up.invoke(canvas, args);
                        hold.set(2, 1);
                    }
                }
                catch (ReflectiveOperationException e)
                {
                    throw new IllegalStateException(e);
                }
            };
            // the game may show a text box in the canvas's place, which ends its paints
            waitFor("the game's frames", 30000, () -> hold.get(2) == 1 || display.getCurrent() != canvas);
            if (hold.get(2) == 0)
            {
                atFrameEnd = null;
                if (hold.get(0) >= 0)
                    up.invoke(canvas, args);
            }
            return hold.get(0);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the game has painted the given frame, or for at most the given time; no longer
     * once a text box stands in the game's place or no frame comes for a second.
     */
    private static void awaitFrame(int frame, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        int last = frames;
        long painted = System.currentTimeMillis();
        while (frames < frame && System.currentTimeMillis() < end && System.currentTimeMillis() - painted < 1000
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof MainCanvas)
        {
            pause(10);
            if (frames != last)
            {
                last = frames;
                painted = System.currentTimeMillis();
            }
        }
    }

    /** A condition that the test waits for. */
    public interface Condition
    {
        boolean holds();
    }

    /**
     * Waits until the condition holds, or fails the test after the given time; on a slow machine,
     * while the game paints, once it has also had the frames of that time at its pace, up to
     * SLOWER times as long.
     */
    public static void waitFor(String what, long millis, Condition condition)
    {
        long start = System.currentTimeMillis();
        int first = frames;
        while (!condition.holds())
        {
            long waited = System.currentTimeMillis() - start;
            if (waited > millis && (frames == first || frames - first >= millis / FRAME || waited > SLOWER * millis))
                throw new AssertionError("timed out waiting for " + what);
            pause(20);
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

    /**
     * Waits the given time; on a slow machine, while the game paints, until it has also had about
     * the frames of that time at its pace, up to SLOWER times as long, so that a test's pause leaves
     * a screen its updates (a text typed, a layout settled).
     */
    public static void sleep(long millis)
    {
        int first = frames;
        pause(millis);
        if (frames != first)
            awaitFrame(first + (int) (millis / FRAME) - 1, (SLOWER - 1) * millis);
    }

    private static void pause(long millis)
    {
        if (millis <= 0)
            return;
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
