package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import server.GameServer;

/**
 * Jobs 49 to 53 from the town against the stand-in: the rankings (state 34), the mall (state
 * 28) and the trade market (state 26) from the town's command menu (left soft key), the recharge
 * overlay from the mall's recharge button, and the explanation (0x1018) of the role panel's
 * copper production.
 */
public class MarketJobsTest
{
    private static GameServer server;

    @Before
    public void inTheTown() throws Exception
    {
        if (server == null)
            server = Session.enterTown("walker");
        if (GameStateMachine.state != 6)
            onGameThread(() -> {
                GameStateMachine.setPrevState(6);
                GameStateMachine.goToDefaultState();
            });
        Midp.waitFor("the town (state 6)", 5000, () -> GameStateMachine.state == 6 && !TipPanel.tipVisible);
    }

    @Test
    public void rankingsListTheMonarchsFromTheServer() throws Exception
    {
        // another account's player, logged in on the wire, is a monarch too
        new GameServerWireTest().login(server, "rival");
        command(3);
        Midp.waitFor("the rankings (state 34)", 5000, () -> GameStateMachine.state == 34);
        // the monarch tab asks for its first page (0x1170) and lists the players and the lords
        Midp.waitFor("the monarchs' rows", 5000, () -> ListManager.getItemCount("roletopfamous") > 1);
        assertEquals(1, server.received(0x1170));
        assertTrue(java.util.Arrays.asList(((String[][]) rank("roleRankNames"))[0]).contains("rival"));
        // two sub-rankings on, the military one (0x1170 tab 2) puts first the player, whose
        // generals lead soldiers, where the prestige one puts a lord
        Midp.press(Session.RIGHT);
        Midp.press(Session.RIGHT);
        Midp.waitFor("the military ranking", 5000, () -> server.received(0x1170) == 3 && !((boolean[]) rank("roleRequested"))[2]);
        String[][] names = (String[][]) rank("roleRankNames");
        assertEquals(PlayerInfo.getPlayerName(), names[2][0]);
        assertTrue(!PlayerInfo.getPlayerName().equals(names[0][0]));
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town again", 5000, () -> GameStateMachine.state == 6);
    }

    @Test
    public void theGeneralsPageNumberBeforeTheirFirstReplyOpensNothing() throws Exception
    {
        command(3);
        Midp.waitFor("the rankings (state 34)", 5000, () -> GameStateMachine.state == 34);
        Midp.waitFor("the monarchs' rows", 5000, () -> ListManager.getItemCount("roletopfamous") > 0);
        // between two frames, so that no reply comes in: the generals' tab and its first request,
        // then up twice from the back button to the page number, and fire
        onGameThread(() -> {
            RankScreen.selectTab(1);
            RankScreen.update();
            RankScreen.update();
            for (int bits : new int[] {1, 1, 0x10000})
            {
                try
                {
                    Midp.keys(bits);
                }
                catch (Exception e)
                {
                    throw new AssertionError(e);
                }
                RankScreen.update();
            }
        });
        Midp.waitFor("the generals' first page (0x1172)", 5000, () -> server.received(0x1172) == 1
                && rank("generalRankData") != null && ((short[][]) rank("generalRankData"))[0] != null);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town again", 5000, () -> GameStateMachine.state == 6);
    }

    @Test
    public void mallListsTheGoodsOfItsFirstTab()
    {
        command(2);
        Midp.waitFor("the mall (state 28)", 5000, () -> GameStateMachine.state == 28);
        // the hot-sale tab (category 1, 0x1101) lists the mall's goods, the horn and the seal among them
        Midp.waitFor("the goods", 5000, () -> ListManager.getItemCount("malllist") == 7);
        // the first goods, its count screen, the payments, gold, and the price's confirm send
        // the order (0x1102, payment 0 for gold); its reply brings the bag, gold and items
        final long gold = AccountStore.getLastUpdateTime();
        final int tokens = RecordDatabase.sumCountsForId(1L);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the count to buy", 5000, () -> (Integer) MailJobsTest.read(FiefScreen.class, "buyCount") == 1);
        Session.payInGold();
        Midp.waitFor("the purse and the bag", 5000, () -> server.received(0x1102) == 1
                && AccountStore.getLastUpdateTime() == gold - 5 && RecordDatabase.sumCountsForId(1L) == tokens + 1);
        Midp.press(Session.FIRE);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town again", 5000, () -> GameStateMachine.state == 6);
    }

    @Test
    public void tradeMarketConvertsCopperToGrain()
    {
        // the command menu's ninth row, the market as the fief map's building 1 opens it
        command(8);
        Midp.waitFor("the trade market (state 26)", 5000, () -> GameStateMachine.state == 26);
        Midp.waitFor("the rates (0x1150)", 5000, () -> server.received(0x1150) == 1 && !TipPanel.tipVisible);
        // the client grows the purse by the fiefs' rates between replies, as the stand-in does:
        // the amount offered, all the copper in tens, then holds more than the market's reply told
        final long before = PlayerInfo.getGold();
        Midp.waitFor("the copper grown by ten", 70000, () -> PlayerInfo.getGold() / 10 > before / 10);
        long copper = PlayerInfo.getGold();
        long grain = PlayerInfo.getBonusPoints();
        // the convert tab, copper to grain, the amount offered (all the copper), "convert", and
        // its confirmation
        Midp.press(Session.RIGHT);
        for (int i = 0; i < 4; i++)
        {
            Midp.press(Session.FIRE);
            Midp.sleep(500);
        }
        // the progress tip is up before the request goes out; the reply sets copper and grain,
        // then shows the success tip
        Midp.waitFor("the conversion (0x1152)", 5000, () -> server.received(0x1152) == 1 && TipPanel.tipVisible
                && LocaleStrings.localize(1702, "di_\u63d0\u793a\u8f6c\u6362\u6210\u529f", null).equals(TipPanel.getTipMessage()));
        assertTrue(PlayerInfo.getGold() < copper);
        assertTrue(PlayerInfo.getBonusPoints() > grain);
        Midp.press(Session.FIRE);
        Midp.waitFor("the market again", 5000, () -> !TipPanel.tipVisible);
    }

    @Test
    public void rechargeByCardFromTheMallIsNeverPaid() throws Exception
    {
        command(2);
        Midp.waitFor("the goods", 5000, () -> ListManager.getItemCount("malllist") == 7);
        // up from the list to the recharge button: the overlay lists the passport's pay channels
        // (type 11), and the card channel opens its form
        for (int i = 0; i < 6; i++)
            Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the pay channels", 10000, () -> ListManager.getItemCount("rechargelist") == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the card form", 5000, () -> RechargeMenu.state == 1);
        // amount, card number and password (as printed on the card, in groups of four), then
        // "charge" and its confirmation send the order (type 12), which billing answers unpaid
        String[] fields = {"100", "1234 5678", "8765 4321"};
        for (int i = 0; i < fields.length; i++)
        {
            Midp.press(Session.FIRE);
            Session.type(fields[i]);
            Midp.press(Session.DOWN);
        }
        Midp.press(Session.FIRE);
        Midp.waitFor("the confirmation", 5000, () -> RechargeMenu.state == 2);
        // the order (type 12) as queued in the frame of the confirmation, before it is sent
        final GameScene loop = GameScene.current();
        final String[] order = {null};
        GameScene.register(new GameScene()
        {
            public void onEnter()
            {
            }

            public void onPaint()
            {
                loop.onPaint();
            }

            public void onUpdate()
            {
                loop.onUpdate();
                String data = (String) MailJobsTest.read(PassportSession.class, "pendingData");
                if (data != null && data.startsWith("asset/charge/order.action"))
                    order[0] = data;
            }
        });
        try
        {
            Midp.press(Session.FIRE);
            Midp.waitFor("the order's answer", 10000, () -> order[0] != null && TipPanel.tipVisible
                    && "\u8ba2\u5355\u672a\u652f\u4ed8".equals(TipPanel.getTipMessage()));
        }
        finally
        {
            GameScene.register(loop);
        }
        Midp.press(Session.FIRE);
        Midp.waitFor("the tip closed", 5000, () -> !TipPanel.tipVisible);
        // billing reads the address's query as a server decodes it
        java.util.Map<String, String> query = new java.util.HashMap<String, String>();
        for (String pair : new java.net.URI(order[0]).getRawQuery().split("&"))
            query.put(pair.substring(0, pair.indexOf('=')), java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        assertEquals("1234 5678", query.get("account"));
        assertEquals("8765 4321", query.get("password"));
        assertEquals("10000", query.get("amount"));
        assertEquals("1,91", query.get("target"));
    }

    @Test
    public void theRolePanelsCopperProductionIsExplained()
    {
        // key 4 chooses the monarch button: the role panel (state 42) on its bag tab
        Midp.press(Canvas.KEY_NUM4);
        Midp.waitFor("the role panel (state 42)", 5000, () -> GameStateMachine.state == 42);
        for (int i = 0; i < 3; i++)
            Midp.press(Session.LEFT);
        Midp.waitFor("the info tab's rows", 5000, () -> ListManager.getItemCount("info") == 11);
        // the copper-yield row opens the fiefs' production; the left soft key asks its explanation (kind 1)
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.waitFor("the copper-yield row", 5000, () -> ListManager.getSelected("info") == 6);
        Midp.press(Session.FIRE);
        Midp.waitFor("the production list", 5000, () -> ListManager.getItemCount("itemlists") > 0);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the reply's dialog", 5000, () -> CityInfoPanel.sceneSubstate == 104);
        assertEquals(1, server.received(0x1018));
        // the page's explanation (说明): the copper production's rule, with the fief's hourly rate
        assertTrue(GameScreen.pendingMessages[1].startsWith("\u94dc\u94b1\u4ea7\u91cf"));
        assertTrue(GameScreen.pendingMessages[1].contains("\u6bcf\u5c0f\u65f6600"));
    }

    /** From the town, the left soft key opens the command menu; the row is chosen by arrows. */
    private static void command(int row)
    {
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the command menu", 5000, () -> CityMap.state == 1);
        for (int i = 0; i < row; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
    }

    /** A field of the rankings screen. */
    private static Object rank(String name)
    {
        try
        {
            java.lang.reflect.Field field = RankScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Runs a step on the game's own thread, between two frames. */
    private static void onGameThread(final Runnable step)
    {
        final GameScene loop = GameScene.current();
        final boolean[] done = {false};
        GameScene.register(new GameScene()
        {
            public void onEnter()
            {
            }

            public void onPaint()
            {
            }

            public void onUpdate()
            {
                step.run();
                GameScene.register(loop);
                done[0] = true;
            }
        });
        Midp.waitFor("a frame", 5000, () -> done[0]);
    }
}
