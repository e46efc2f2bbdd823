package unnamed;

import org.junit.Test;

/**
 * Job 10 by keys against the stand-in: the login screen's account management (LoginScreen2 mode
 * 8) shows the passport's binding notice (mode 59) and its password notice (60), and changes the
 * password (10); the login that follows takes the new password.
 */
public class AccountManagementTest
{
    @Test
    public void noticesAndAPasswordChangeThatTheNextLoginTakes() throws Exception
    {
        Session.openLogin();
        // the account exists once it has logged in; the server list's "return" leads back
        Session.passportLogin("walker", "secret");
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the login menu", 5000, () -> LoginScreen2.mode == 0);
        for (int i = 0; i < 7; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        // the game thread sets the mode in a frame after the press
        Midp.waitFor("account management (mode 8)", 2000, () -> LoginScreen2.mode == 8);

        Midp.press(Session.FIRE);
        Midp.waitFor("the binding notice (mode 59)", 5000, () -> LoginScreen2.mode == 59);
        Midp.press(Session.FIRE);
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the password notice (mode 60)", 5000, () -> LoginScreen2.mode == 60);
        Midp.press(Session.FIRE);

        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        // the game thread sets the mode in a frame after the press
        Midp.waitFor("the password change (mode 10)", 2000, () -> LoginScreen2.mode == 10);
        String[] fields = {"walker", "secret", "better1", "better1"};
        for (int i = 0; i < fields.length; i++)
        {
            Midp.press(Session.FIRE);
            Session.type(fields[i]);
            Midp.press(Session.DOWN);
        }
        Midp.press(Session.FIRE);
        Midp.sleep(1000);
        Midp.press(Session.FIRE);
        // back to account management, back to the login menu
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        for (int i = 0; i < 3; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the login menu", 5000, () -> LoginScreen2.mode == 0);

        // the passport takes the new password (a wrong one keeps the login menu)
        for (int i = 0; i < 6; i++)
            Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Session.type("better1");
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the server list", 5000, () -> LoginScreen2.mode == 28);
    }
}
