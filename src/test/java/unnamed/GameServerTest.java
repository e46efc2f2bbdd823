/*
 * Builds a headless emulated device with an in-memory record store, starts the game server on a
 * port the system picks, and points the client's passport and game hosts at it. The test then
 * calls the login methods directly and pumps the client's pending work on the test thread: first
 * PassportSession until an account name arrives, then PacketPoller until the state machine reaches
 * the town. All of this state is static, so the setup must run before the test and the server is
 * stopped afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import server.GameServer;

/**
 * The login of UI mode 0 against the game-server stand-in on a free port, through the client's own
 * PassportSession (the passport login and its server list) and PacketBatch and PacketPoller (the
 * account login, the game login with the player state, the bag, and the town's map), until the
 * town (state 6) is entered.
 */
public class GameServerTest {
    /**
     * Shared by setup, the test, and teardown, so the port read in setup also builds the URLs
     * checked in the test.
     */
    private static GameServer server;

    @BeforeClass
    public static void startDeviceAndServer() throws Exception {
        // With no display component, nothing is drawn on screen; resources come through the test's
        // class loader, and platform requests are refused.
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, GameServerTest.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        UiDraw.setFont2(Font.getDefaultFont());
        final RecordStoreManager stores = new MemoryRecordStoreManager();
        // The proxy answers only getRecordStoreManager, with the in-memory store; any other call
        // on it returns null.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                MicroEmulator.class.getClassLoader(), new Class[] { MicroEmulator.class },
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores : null));
        AppConfig.loadConfig();
        // Port 0 lets the system pick a free port, which server.port() then reports.
        server = GameServer.start(0);
        String passport = "http://127.0.0.1:" + server.port() + "/";
        ServerConfig.serverHosts = new String[] {passport};
        ServerConfig.currentHost = passport;
        // direct connection: no proxy probe
        DataReader.setCompressionMode(1);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void passportLoginThenGameLoginReachesTheTown() throws InterruptedException {
        LoginScreen2.userName = "tester";
        LoginScreen2.setPassword("secret");
        LoginScreen2.loginWithPassport();
        // Both loops share this one 15-second deadline, so the game login only gets whatever time
        // the passport login leaves.
        long end = System.currentTimeMillis() + 15000L;
        // The account name stays empty until the passport reply is processed; each processPending
        // call, 20 ms apart, handles it on this thread.
        while (PassportSession.getAccountName().equals("") && System.currentTimeMillis() < end) {
            PassportSession.processPending();
            Thread.sleep(20L);
        }
        // the server of the list points back at the stand-in; choosing it sets the game URL
        String gameBase = LoginScreen2.bannerLabels[2][0];
        assertEquals("http://127.0.0.1:" + server.port(), gameBase);
        ServerConfig.setServerBase(gameBase);

        LoginScreen2.submitLogin();
        // If the deadline passes first, the loop just ends and the assertion below reports the
        // state that was reached.
        while (GameStateMachine.getState() != 6 && System.currentTimeMillis() < end) {
            PacketPoller.pollHosts();
            Thread.sleep(20L);
        }

        assertEquals(6, GameStateMachine.getState());
        assertEquals("tester", PlayerInfo.getPlayerName());
        assertTrue(PlayerInfo.getSessionId() > 0L);
    }
}
