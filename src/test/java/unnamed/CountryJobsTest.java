package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/**
 * Jobs 37 and 38 from the town by keys against the stand-in: the country screen (key 3, state 8)
 * with the player's own country that came with the login (0x800A from 0), its counts and the
 * office table that came with the sync, and its treasury page,
 * and the city siege screen (state 10), opened by fire on the town's city, whose first button
 * asks for the fiefs inside the city (0x1302) and lists them.
 */
public class CountryJobsTest
{
    private static GameServer server;

    @BeforeClass
    public static void town() throws Exception
    {
        server = Session.enterTown("chancellor");
    }

    @Test
    public void theCountryAndItsTreasury() throws Exception
    {
        Midp.press(Canvas.KEY_NUM3);
        Midp.waitFor("the country screen (state 8)", 5000, () -> GameStateMachine.state == 8);
        // the capital and the king of the situation rows
        assertEquals("\u8bb8\u660c", SessionConfig.getRankLabel());
        assertEquals("\u66f9\u64cd", SessionConfig.getBonusLabel());
        // the sync's members (the player, the king and two lords), the country's cities and the
        // realm's, and the office table, where the player's office is a citizen's
        Midp.waitFor("the sync's counts", 25000, () -> SessionConfig.getItemCount() == 4 && SessionConfig.getItemLimit() == 2
                && SessionConfig.getItemMax() == 6);
        assertEquals("\u56fd\u6c11", SessionConfig.lookupText(PlayerInfo.getIndex()));
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the treasury", 2000, () -> CountryScreen.mode == 1);
        assertEquals(100000L, SessionConfig.getLastTick());

        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the country's rows again", 2000, () -> CountryScreen.mode == 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    /**
     * Job 37: the rights that the sync's tag 11 brings (none for a plain member) refuse the
     * country's announcement; the left soft key's page button is two buttons below its own.
     */
    @Test
    public void theAnnouncementIsRefusedToAPlainMember() throws Exception
    {
        Midp.waitFor("a sync", 5000, () -> server.received(0x1110) > 0 && !PacketPoller.busy[0] && !PacketPoller.busy[1]);
        Midp.press(Canvas.KEY_NUM3);
        Midp.waitFor("the country screen (state 8)", 5000, () -> GameStateMachine.state == 8);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the treasury", 2000, () -> CountryScreen.mode == 1);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the country's rows again", 2000, () -> CountryScreen.mode == 0);
        Midp.press(Session.UP);
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the announcement's editor", 2000, () -> CountryScreen.mode == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the refusal", 2000, () -> LocaleStrings.localize(335, "di_\u63d0\u793a\u516c\u544a\u6743\u9650", null)
                .equals(TipPanel.getTipMessage()) && TipPanel.isTipShowing());

        Midp.press(Session.FIRE);
        Midp.waitFor("the refusal closed", 2000, () -> !TipPanel.isTipShowing());
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the country's rows again", 2000, () -> CountryScreen.mode == 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    @Test
    public void theCountrysMembers() throws Exception
    {
        Midp.press(Canvas.KEY_NUM3);
        Midp.waitFor("the country's rows", 5000, () -> GameStateMachine.state == 8 && ListManager.getItemCount("situation") == 7);
        // from the bottom buttons up into the rows, then down to the members' row
        for (int i = 0; i < 3; i++)
            Midp.press(Session.UP);
        for (int i = 0; i < 5; i++)
            Midp.press(Session.DOWN);
        Midp.waitFor("the members' row", 2000, () -> ListManager.getSelected("situation") == 5);
        int asked = server.received(0x1406);
        Midp.press(Session.FIRE);
        // the reply's four names (the player, the king and two lords) become the rows of the members' list
        Midp.waitFor("the members", 5000, () -> server.received(0x1406) == asked + 1 && ListManager.getItemCount("memberrank") == 4);

        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the country's rows again", 2000, () -> CountryScreen.mode == 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    /** Job 37: the king's row opens his role (0x1120), found before his account ever logged in. */
    @Test
    public void theKingsRole() throws Exception
    {
        Midp.press(Canvas.KEY_NUM3);
        Midp.waitFor("the country's rows", 5000, () -> GameStateMachine.state == 8 && ListManager.getItemCount("situation") == 7);
        for (int i = 0; i < 3; i++)
            Midp.press(Session.UP);
        Midp.press(Session.DOWN);
        Midp.waitFor("the king's row", 2000, () -> ListManager.getSelected("situation") == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the king's role", 5000, () -> ClanDiscipleManager.getRoleStatus() == 1 && "\u66f9\u64cd".equals(ClanDiscipleManager.kingName));
        assertEquals("\u56fd\u738b", ClanDiscipleManager.cityName);

        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the country's rows again", 2000, () -> CountryScreen.mode == 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    /** Job 37: the right soft key on the country's cities (row 4) selects their last button, back. */
    @Test
    public void theCountrysCitiesGoBackByTheRightSoftKey() throws Exception
    {
        Midp.press(Canvas.KEY_NUM3);
        Midp.waitFor("the country's rows", 5000, () -> GameStateMachine.state == 8 && ListManager.getItemCount("situation") == 7);
        for (int i = 0; i < 3; i++)
            Midp.press(Session.UP);
        for (int i = 0; i < 4; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the cities", 5000, () -> CountryScreen.mode == 1 && (Byte) MailJobsTest.read(CountryScreen.class, "subScreen") == 6);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the country's rows again", 2000, () -> CountryScreen.mode == 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    @Test
    public void theCityAndTheFiefsInIt() throws Exception
    {
        Midp.press(Session.FIRE);
        Midp.waitFor("the city (state 10)", 5000, () -> GameStateMachine.state == 10);
        assertEquals(SessionConfig.getRankTime(), BattleScreen.cityId2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the city's fiefs", 5000, () -> server.received(0x1302) == 1 && BattleScreen.currentState == 1);
        assertEquals(PlayerInfo.getPlayerName() + "\u9886", BattleScreen.labelsA[0]);

        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the city's first page", 2000, () -> BattleScreen.currentState == 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    @Test
    public void theCitysGarrisonAndAnArmySentToTheCity() throws Exception
    {
        Midp.press(Session.FIRE);
        Midp.waitFor("the city (state 10)", 5000, () -> GameStateMachine.state == 10);
        final int asked = server.received(0x1304);
        Midp.press(Session.DOWN); // the garrison's button
        Midp.press(Session.FIRE);
        // the reply is read into the garrison's panel after it is laid out
        Midp.waitFor("the city's garrison", 5000, () -> server.received(0x1304) == asked + 1 && BattleScreen.currentState == 2
                && ListManager.getItemCount("garrison") > 0);

        // the panel's first button sends armies of the player's fief to the city
        Midp.press(Session.FIRE);
        Midp.waitFor("the expedition panel", 2000, () -> BattleScreen.currentState == 3 && ArmyPanel.state2 == 10);
        Midp.press(Session.FIRE); // the first army
        Midp.waitFor("the first army chosen", 2000, () -> ArmyPanel.selectedCount == 1);
        for (int i = 0; i < ArmyPanel.armyIds4.length; i++)
            Midp.press(Session.DOWN); // past the last army to the footer's "出征"
        final int previews = server.received(0x1500);
        Midp.press(Session.FIRE);
        Midp.waitFor("the march's preview", 5000, () -> server.received(0x1500) == previews + 1 && ArmyPanel.state2 == 0);
        Midp.press(Session.FIRE);
        Midp.press(Session.FIRE); // the first strategy
        Midp.waitFor("the arrival", 5000, () -> String.valueOf(TipPanel.getTipMessage()).startsWith("\u5230\u8fbe"));
        // the dialog's confirm ends the action: the city's garrison again
        Midp.press(Session.FIRE);
        Midp.waitFor("the city's garrison again", 5000, () -> server.received(0x1304) == asked + 2 && BattleScreen.currentState == 2
                && ArmyPanel.garrisonKind == 1 && ListManager.getItemCount("garrison") > 0);

        // the back key leads to the city's first page, which stays
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the city's first page", 2000, () -> BattleScreen.currentState == 0);
        Midp.sleep(500);
        assertEquals(0, BattleScreen.currentState);
        assertEquals(asked + 2, server.received(0x1304));
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }
}
