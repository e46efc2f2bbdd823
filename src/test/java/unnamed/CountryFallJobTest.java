package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Job 26 from the town by keys: the stand-in's console line {@code fall 魏} hands the player's
 * country's cities to another country, and the country falls; the next heartbeat's sync says so
 * (SessionConfig.readUpdate) and shows the tip of state 50; confirming it opens the country list
 * of state 52 (0x1426) with the two countries left, a country's details (0x100A), and joining it
 * (0x100B) logs the role in again, back to the town. When that country falls too, the player
 * founds one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CountryFallJobTest
{
    private static GameServer server;

    @Test
    public void a_aFallenCountrysPlayerJoinsAnotherAndIsBackInTown() throws Exception
    {
        server = Session.enterTown("exile");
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

    /**
     * Founding: 玉玺 (item 112), the mall's fifth goods, is bought (0x1102); 蜀, the player's
     * country now, falls; the list's exit leads to the login, whose game login brings the bag with
     * the seal and the cities held (those of the fiefs, for a lord whose country fell). The list's
     * first button opens the founding form: a name, a title (国号), the fief's city; its two
     * confirmations found the country (0x1440). Its message confirmed, the founding's info
     * (0x1442, none) leads back to the country list, with the new country and its title.
     */
    @Test
    public void b_aFallenLordFoundsACountryWithTheSeal() throws Exception
    {
        Midp.waitFor("the town's dialogs closed", 10000, () -> !TipPanel.isTipShowing());
        Midp.sleep(500);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the command menu", 5000, () -> CityMap.state == 1);
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the mall's goods", 5000, () -> ListManager.getItemCount("malllist") == 7);
        for (int i = 0; i < 8 && ListManager.getSelected("malllist") != 6; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the count to buy", 2000, () -> TitleJobsTest.field(FiefScreen.class, "stage") == 2);
        Session.payInGold();
        Midp.waitFor("the order (0x1102)", 5000, () -> server.received(0x1102) == 1);
        for (int i = 0; i < 4 && GameStateMachine.state != 6; i++)
        {
            Midp.sleep(1000);
            Midp.press(i % 2 == 0 ? Session.FIRE : Session.SOFT_RIGHT);
        }
        Midp.waitFor("the town again", 5000, () -> GameStateMachine.state == 6);

        server.command("fall \u8700");
        Midp.waitFor("the tip (state 50)", 25000, () -> GameStateMachine.state == 50);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the country list (state 52)", 10000, () -> GameStateMachine.state == 52 && ListManager.getItemCount("changecountry") == 1);
        Midp.sleep(300);
        Midp.press(Session.SOFT_RIGHT);
        Midp.press(Session.FIRE);
        Midp.waitFor("the login (state 4)", 5000, () -> GameStateMachine.state == 4);
        Midp.sleep(300);
        Session.passportLogin("exile", "secret");
        Midp.press(Session.FIRE);
        Midp.waitFor("the tip (state 50)", 30000, () -> GameStateMachine.state == 50);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the country list (state 52)", 10000, () -> GameStateMachine.state == 52 && ListManager.getItemCount("changecountry") == 1);
        Midp.sleep(300);
        assertEquals(1, RecordDatabase.sumCountsForId(112L));

        Midp.press(Session.FIRE);
        Midp.waitFor("the founding form", 2000, () -> TitleJobsTest.field(CountryScreen.class, "screenState") == 2);
        Midp.press(Session.FIRE);
        Session.type("\u65b0\u9b4f\u56fd");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Session.type("\u9b4f");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the cities held", 2000, () -> TitleJobsTest.field(CountryScreen.class, "registStep") == 3);
        Midp.press(Session.FIRE);
        Midp.waitFor("the fief's city chosen", 2000, () -> TitleJobsTest.field(CountryScreen.class, "registStep") == 0
                && "\u8bb8\u660c".equals(MailJobsTest.read(CountryScreen.class, "registCapitalText")));
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the first confirmation", 2000, () -> TitleJobsTest.field(CountryScreen.class, "registStep") == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the cost's confirmation", 2000, () -> LocaleStrings.localize(507, "di_\u63d0\u793a\u5efa\u56fd\u6d88\u8017", null)
                .equals(TipPanel.getTipMessage()));
        Midp.press(Session.FIRE);
        Midp.waitFor("the country founded (0x1440)", 5000, () -> server.received(0x1440) == 1
                && TitleJobsTest.field(CountryScreen.class, "registStep") == 4
                && String.valueOf(TipPanel.getTipMessage()).startsWith("\u65b0\u9b4f\u56fd\u5efa\u56fd\u6210\u529f"));
        final int lists = server.received(0x1426);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the country list again (0x1426)", 10000, () -> server.received(0x1426) > lists
                && ListManager.getItemCount("changecountry") == 2);
        String[] names = (String[]) MailJobsTest.read(CountryScreen.class, "countryNames");
        assertEquals("\u65b0\u9b4f\u56fd", names[1]);
        assertEquals("\u9b4f", ((String[]) MailJobsTest.read(CountryScreen.class, "countryCodes"))[1]);
    }
}
