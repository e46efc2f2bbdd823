package unnamed;

import org.junit.Test;

/**
 * Job 12 by keys against the stand-in: the server list's left button opens the passport's
 * bulletins (LoginScreen2 mode 50, request 7), a row opens its text (request 8, mode 52), and
 * "return" leads back to the list and to the server list.
 */
public class BulletinTest
{
    @Test
    public void theBulletinListAndABulletinsText() throws Exception
    {
        Session.openLogin();
        Session.passportLogin("walker", "secret");
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the bulletin list (mode 50)", 5000, () -> LoginScreen2.mode == 50);
        Midp.waitFor("its rows", 5000, () -> ListManager.getItemCount("activity") == 2);

        Midp.press(Session.FIRE);
        Midp.waitFor("the bulletin's text (mode 52)", 5000, () -> LoginScreen2.mode == 52);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the list again", 5000, () -> LoginScreen2.mode == 50);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the server list", 5000, () -> LoginScreen2.mode == 28);
    }
}
