package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import server.GameServer;

/**
 * Job 26 from the town by keys: the stand-in's console line {@code fall 魏} hands the player's
 * country's cities to another country, and the country falls; the next heartbeat's sync says so
 * (SessionConfig.readUpdate) and shows the tip of state 50; confirming it opens the country list
 * of state 52 (0x1426) with the two countries left, a country's details (0x100A), and joining it
 * (0x100B) logs the role in again, back to the town.
 */
public class CountryFallJobTest
{
    @Test
    public void aFallenCountrysPlayerJoinsAnotherAndIsBackInTown() throws Exception
    {
        GameServer server = Session.enterTown("exile");
        Session.firstSync();
        // the console line, as GameServer.main reads it from standard input
        server.command("fall \u9b4f");
        // enterCountrySwitch sets the state before it shows its tip
        Midp.waitFor("the tip (state 50)", 25000, () -> GameStateMachine.state == 50
                && LocaleStrings.localize(2255, "di_\u63d0\u793a\u706d\u56fd", null).equals(TipPanel.getTipMessage()));
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the country list (state 52)", 10000,
                () -> GameStateMachine.state == 52 && ListManager.getItemCount("changecountry") == 2);
        // each row's flag is drawn from the town's flag ids (0x8010): the flag art, whose width moves the name
        for (String code : (String[]) MailJobsTest.read(CountryScreen.class, "countryCodes"))
            assertEquals(2126, CityMap.getCountryId(code));
        Midp.sleep(300);
        // from the buttons up into the list, and its first country's details
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        // onCountryInfoResult hides the waiting tip before beginChange lays the details out (screenState 4)
        Midp.waitFor("the details", 10000, () -> ListManager.getItemCount("changecountry") == 2 && !TipPanel.tipVisible
                && TitleJobsTest.field(CountryScreen.class, "screenState") == 4);
        Midp.sleep(1000);
        // "更换加入", below "势力地图"; then yes to the request and to the change
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the request", 5000, () -> TipPanel.getTipMessage().equals(LocaleStrings.localize(500, "di_\u63d0\u793a\u7533\u8bf7\u6362\u56fd", null)));
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the change", 5000, () -> TipPanel.getTipMessage().equals(LocaleStrings.localize(502, "di_\u786e\u5b9a\u6362\u56fd", null)));
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the town again (state 6)", 20000, () -> GameStateMachine.state == 6);
        assertEquals(1, server.received(0x100B));
    }
}
