package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/**
 * Jobs 37 and 38 from the town by keys against the stand-in: the country screen (key 3, state 8)
 * with the player's own country that came with the login (0x800A from 0) and its treasury page,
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
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the treasury", 2000, () -> CountryScreen.mode == 1);
        assertEquals(100000L, SessionConfig.getLastTick());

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
        // the reply's three names (the player and two lords) become the rows of the members' list
        Midp.waitFor("the members", 5000, () -> server.received(0x1406) == asked + 1 && ListManager.getItemCount("memberrank") == 3);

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
}
