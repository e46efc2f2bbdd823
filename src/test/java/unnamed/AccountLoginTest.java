package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 8, 11, 14 and 27 from the program's start: the title's "登录", the account login of UI mode
 * 0 with its connection check and passport login, the server list, the game login with the
 * player's state, and the hand-off into the town, all by key presses against the stand-in.
 */
public class AccountLoginTest
{
    @Test
    public void loginByKeysReachesTheTownWithThePlayersState() throws Exception
    {
        Session.enterTown("walker");

        assertEquals(6, GameStateMachine.state);
        // the player record of the game login, and the fief and the cities it carried
        assertEquals("walker", PlayerInfo.getPlayerName());
        assertEquals(1, GameStateLoader.getActiveIds().length);
        assertTrue(ItemStore.size() > 0);
        // the server list showed the server's name (field 2 of its line) on the recent server's bar
        assertEquals("\u672c\u673a\u670d\u52a1\u5668", LoginScreen2.bannerTexts[0][0]);
    }
}
