package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 13 and 17 by keys against the stand-in's second server, which is newer than the client
 * and lets an account in only with an activation code: choosing it lists the files changed since
 * the client's script date (request 91), the update is confirmed and downloaded (LoginScreen2 mode
 * 40, resource/get.action) and stored under the day of the update; the game login then asks for a code
 * (0x8000 result 8, mode 61), and a code the server never gave out is refused (0x1005).
 */
public class NewServerTest
{
    @Test
    public void theNewServersUpdateThenItsActivationCode() throws Exception
    {
        Session.openLogin();
        Session.passportLogin("walker", "secret");
        long bundled = CopyerList.getScriptDate();
        // from the recent server's bar into the list, to its second row
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        // mode 40 is set when the file list is asked for; its reply opens the dialog that fire confirms
        Midp.waitFor("the update check (mode 40)", 10000, () -> LoginScreen2.mode == 40
                && LocaleStrings.localize(1482, "di_\u63D0\u793A\u6E38\u620F\u5BB9\u66F4", null).equals(TipPanel.getTipMessage()));
        Midp.sleep(1000);
        // "the game's content has changed": confirm the download
        Midp.press(Session.FIRE);
        Midp.waitFor("the activation code screen (mode 61)", 20000, () -> LoginScreen2.mode == 61);
        // the downloaded tables are stored under the day of the update
        assertTrue(CopyerList.getScriptDate() > bundled);

        Midp.press(Session.FIRE);
        Session.type("K000000");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the refusal", 5000, () -> LoginScreen2.mode == 61 && TipPanel.isTipShowing());
        assertEquals(4, GameStateMachine.state);
    }
}
