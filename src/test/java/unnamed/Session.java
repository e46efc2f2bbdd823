package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import server.GameServer;

/**
 * Test support for the jobs that need the server: the game-server stand-in in this JVM on a free
 * port, and the program from its start (Midp) logged in by key presses, as a user does it in UI
 * mode 0: the title's "登录" (state 4), account and password, "登录" with its connection check,
 * the passport's server list, the recent server, and the game login, until the town (state 6).
 */
public final class Session
{
    /** Keys as MainCanvas reads them through the emulator's display. */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    private static GameServer server;

    private Session()
    {
    }

    /**
     * Starts the stand-in and the MIDlet and waits for the title menu (state 2); the passport
     * hosts that the splash took from the configuration then point at the stand-in's port.
     */
    public static synchronized GameServer startToTitle() throws IOException
    {
        if (server == null)
        {
            server = GameServer.start(0);
            Midp.start("main.MainMIDlet");
            Midp.waitFor("the title menu (state 2)", 30000, () -> GameStateMachine.state == 2);
            String passport = "http://127.0.0.1:" + server.port() + "/";
            ServerConfig.serverHosts = new String[] {passport};
            ServerConfig.currentHost = passport;
        }
        return server;
    }

    /** From the title, "登录" (the selected entry) opens the account login of state 4. */
    public static void openLogin() throws IOException
    {
        startToTitle();
        Midp.sleep(300);
        Midp.press(FIRE);
        Midp.waitFor("the account login (state 4)", 5000, () -> GameStateMachine.state == 4);
        Midp.sleep(300);
    }

    /**
     * Fills account and password on the login screen and presses "登录"; after the connection
     * check's tip is confirmed the passport's server list (LoginScreen2 mode 28) comes up.
     */
    public static void passportLogin(String user, String password) throws IOException
    {
        Midp.press(FIRE);
        type(user);
        Midp.press(DOWN);
        Midp.press(FIRE);
        type(password);
        Midp.press(DOWN);
        Midp.press(DOWN);
        Midp.press(FIRE);
        // the check probes the passport host (direct, then through the gateway) and shows its result
        Midp.waitFor("the connection check's result", 35000, () -> HttpLoader.proxyConfigured);
        Midp.sleep(500);
        Midp.press(FIRE);
        Midp.waitFor("the server list (LoginScreen2 mode 28)", 15000, () -> LoginScreen2.mode == 28);
        Midp.sleep(300);
    }

    /**
     * Logs in as the given user from the program's start and waits for the town (state 6). Call
     * once per test class (each class has a JVM of its own).
     */
    public static GameServer enterTown(String user) throws IOException
    {
        openLogin();
        passportLogin(user, "secret");
        // the recent server's bar has the focus: fire enters it
        Midp.press(FIRE);
        Midp.waitFor("the town (state 6)", 30000, () -> GameStateMachine.state == 6);
        // state 6 is set before CityMap.enterCityMap clears the keys; its owners request follows it
        Midp.waitFor("the town entered", 10000, () -> server.received(0x1010) > 0);
        return server;
    }

    /** Waits until the first heartbeat's sync (the chat greeting) is read: it sets the player's values again. */
    public static void firstSync()
    {
        Midp.waitFor("the first sync", 5000, () -> server.received(0x1110) == 1 && !PacketPoller.busy[0] && !PacketPoller.busy[1]);
        Midp.sleep(300);
    }

    /** Types text into the text box that is on screen and confirms it with its "ok" command. */
    public static void type(String text)
    {
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Midp.waitFor("a text box", 5000, () -> display.getCurrent() instanceof TextBox);
        Displayable box = display.getCurrent();
        ((TextBox) box).setString(text);
        display.commandAction(new Command("ok", Command.OK, 1), box);
        Midp.waitFor("the game's screen", 5000, () -> !(display.getCurrent() instanceof TextBox));
        Midp.sleep(100);
    }

    /**
     * On FiefScreen's buy panel (the mall's, the chat's or an item list's): the left soft key
     * opens the payments, fire takes gold, and the left soft key confirms the price (0x1102).
     */
    public static void payInGold()
    {
        Midp.press(SOFT_LEFT);
        Midp.waitFor("the payments", 2000, () -> MenuManager.countItems("buytype") > 0);
        Midp.press(FIRE);
        Midp.waitFor("the price", 2000, () -> (Boolean) MailJobsTest.read(FiefScreen.class, "confirmPending"));
        Midp.sleep(300);
        Midp.press(SOFT_LEFT);
    }
}
