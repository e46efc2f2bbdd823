package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Job 42, the dungeons, from the town: the command menu's growth guide (state 70) lists its
 * dungeon item, whose page's "现在就取" (GuideScreen.handleAction, type 1) starts the panel, which
 * asks for the team state (0x1938) and the chapters (0x1930) and shows them in state 69; fire
 * opens a chapter's stages and a stage's detail, whose "攻略" asks for the stage's clear records
 * (0x193C): none yet, and its return button leads back to the detail. Its "开始" sends an army
 * into the dungeon (0x1500, 0x1576), whose run is fought on the field (0x193D, state 14), the
 * army's losses sent once it is over (0x8522); won, its chests come up and the one opened brings
 * the result (0x193E). The next dungeon, open now, is one of a team: a team is made (0x1576, the
 * team's panel 0x1936) and disbanded (0x193A); then the team that another player ("leader", on
 * the wire) has made of it is joined, and its run, started by him (0x193B), is fought to its
 * end dialog while he follows it on the wire too, then to its result, and the player's losses
 * lie half wounded in his fief; a team of it that the player leads, started by him alone, spends
 * a 令牌.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DungeonJobsTest
{
    private static GameServer server;
    private static GameServerWireTest leader;
    private static long army;

    @Test
    public void chaptersStageDetailAndItsClearRecords() throws Exception
    {
        server = Session.enterTown("walker");
        // meanwhile the other player's first army runs the first dungeon, which opens the next
        leader = new GameServerWireTest();
        leader.login(server, "leader");
        army = firstArmy(leader);
        assertEquals(0, read(leader.post(0, 0x1576, expedition(army, 1, -1)).get(0)).readByte());

        Midp.waitFor("the town's dialogs closed", 10000, () -> !TipPanel.isTipShowing());
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the command menu", 5000, () -> CityMap.state == 1);
        OptionsJobsTest.press(Session.DOWN, 6);
        Midp.press(Session.FIRE);
        Midp.waitFor("the growth guide's item", 5000, () -> GameStateMachine.state == 70
                && ListManager.getItemCount("listbanyou") == 1);
        // the item's page opens with "现在就取" selected
        Midp.press(Session.FIRE);
        Midp.waitFor("the item's page", 5000, () -> GuideScreen.state == 2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the chapters (state 69)", 5000, () -> GameStateMachine.state == 69
                && ListManager.getItemCount("copyunitelist") == 2);
        assertEquals(1, server.received(0x1938));

        Midp.press(Session.FIRE);
        Midp.waitFor("the chapter's stages", 2000, () -> BattleResultPanel.actionKind == 2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the stage's detail", 2000, () -> BattleResultPanel.actionKind == 3);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the clear records", 5000, () -> server.received(0x193C) == 1
                && ListManager.getList("copyergongluelist") != null);
        assertEquals(9, BattleResultPanel.actionKind);
        assertEquals(0, ListManager.getItemCount("copyergongluelist"));

        Midp.press(Session.FIRE);
        Midp.waitFor("the detail again", 2000, () -> BattleResultPanel.actionKind == 3);

        // "开始": the state that follows the expedition (0x8938) has the run fought (0x193D)
        select("ChooseSelCom", 0, Session.UP);
        Midp.press(Session.FIRE);
        sendFirstArmy();
        final long general = ArmyPanel.armyIds4[0];
        final long troops = ArmyJobsTest.troops(general);
        fight(1);
        // the soldiers the run cost are gone from the army (0x8522)
        Midp.waitFor("the army's losses", 5000, () -> ArmyJobsTest.troops(general) < troops);
        // won: the chests (state 4 of 0x1938); the first opened brings the result (0x193E)
        Midp.waitFor("the chests", 10000, () -> GameStateMachine.state == 69 && cellKind() == 2);
        Midp.sleep(500);
        Midp.press(Session.FIRE);
        Midp.waitFor("the chest's reward", 10000, () -> cellKind() == 3);
        assertEquals(1, server.received(0x193E));
        assertEquals(4, BattleResultPanel.battleMode);
    }

    @Test
    public void teamOfTheNextDungeonIsMadeThenAnotherJoinedAndRun() throws Exception
    {
        // the result's page, then back to the chapter, on the next dungeon (of a team of two)
        Midp.press(Session.FIRE);
        Midp.waitFor("the result", 5000, () -> cellKind() == 4);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the next dungeon", 10000, () -> BattleResultPanel.actionKind == 2
                && TitleJobsTest.field(BattleResultPanel.class, "lastStage") == 0
                && TitleJobsTest.field(BattleResultPanel.class, "selectedIndex") == 1);
        toTeams(1);
        // no team waits: "选择副本", the dungeon, "设置" in the team's options, an army (0x1576)
        select("createcopyercom", 2, Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the dungeons of a team", 5000, () -> BattleResultPanel.actionKind == 5);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the team's options", 5000, () -> BattleResultPanel.actionKind == 6);
        Midp.press(Session.SOFT_LEFT);
        Midp.press(Session.FIRE);
        sendFirstArmy();
        // the team led (state 9): its panel (0x1936) may open the run alone; "解散" and yes
        Midp.waitFor("the team's panel", 10000, () -> panel() == 2 && server.received(0x1936) == 1);
        assertEquals(3, server.received(0x1576)); // with the other player's
        Midp.press(Session.DOWN);
        select("creategroupcom", 2, Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the question", 2000, () -> TitleJobsTest.field(BattleResultPanel.class, "battleState") == 2);
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the chapter again", 10000, () -> server.received(0x193A) == 1
                && BattleResultPanel.actionKind == 2 && TitleJobsTest.field(BattleResultPanel.class, "lastStage") == 0);

        // the other player, done with the first dungeon, makes a team of the next
        Midp.waitFor("the leader's run", 60000, () -> state(leader)[0] == 4);
        assertEquals(0, read(leader.post(0, 0x193E, new byte[] {0}).get(0)).readByte());
        List<Object[]> made = leader.post(0, 0x1576, expedition(army, 2, -1));
        DataInputStream team = read(made.get(1));
        assertEquals(9, team.readByte());
        team.readShort();
        final int id = team.readInt();

        // joined: its panel (0x1936), "加入", an army (0x1576): in the team with armies (state 11)
        toTeams(2);
        Midp.waitFor("the team listed", 2000, () -> TitleJobsTest.field(BattleResultPanel.class, "createFocus") == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the other team's panel", 5000, () -> panel() == 5);
        Midp.press(Session.DOWN);
        select("creategroupcom", 0, Session.DOWN);
        Midp.press(Session.FIRE);
        sendFirstArmy();
        Midp.waitFor("in the team", 10000, () -> panel() == 4);
        assertEquals(id, TitleJobsTest.field(BattleResultPanel.class, "teamId"));

        // the leader starts the run (0x193B); "刷新" finds it fought
        final int wounded = wounded();
        ByteArrayOutputStream start = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(start);
        out.writeShort(2);
        out.writeInt(id);
        out.writeBoolean(false);
        assertEquals(0, read(leader.post(0, 0x193B, start.toByteArray()).get(0)).readByte());
        select("creategroupcom", 0, Session.DOWN);
        Midp.press(Session.FIRE);
        // while the player's field resyncs, the leader follows the run on the wire to its end too
        Midp.waitFor("the run's battle (state 14)", 10000, () -> GameStateMachine.state == 14);
        follow(leader);
        fight(2);
        Midp.waitFor("the run's result", 10000, () -> GameStateMachine.state == 69 && (cellKind() == 2 || cellKind() == 1));
        if (cellKind() == 2)
        {
            Midp.sleep(500);
            Midp.press(Session.FIRE);
        }
        Midp.waitFor("the result (0x193E)", 10000, () -> server.received(0x193E) == 3 && cellKind() != 2);
        assertEquals(2, TitleJobsTest.field(BattleResultPanel.class, "currentItemId"));
        // half the soldiers the player's army lost in the leader's run lie wounded in his fief
        Midp.waitFor("the member's wounded (the sync)", 30000, () -> wounded() > wounded);
    }

    /**
     * Once the dungeon is passed, a team of it led by the player (made on the wire, as another
     * device of his would) comes up as the panel opens again (0x1938); its "开启" starts it alone
     * (0x193B), which takes a 令牌 (item 1), and the bag follows (0x8104).
     */
    @Test
    public void teamStartedAloneSpendsAToken() throws Exception
    {
        GameServerWireTest self = new GameServerWireTest();
        self.login(server, "walker", "secret");
        assertEquals(0, read(self.post(0, 0x1576, expedition(firstArmy(self), 2, -1)).get(0)).readByte());
        // from the run's result to its dungeon, the chapters (the right soft key) and their return
        for (int i = 0; i < 4 && !(BattleResultPanel.actionKind == 2 && TitleJobsTest.field(BattleResultPanel.class, "lastStage") == 0); i++)
        {
            Midp.press(Session.FIRE);
            Midp.sleep(500);
        }
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the chapters", 5000, () -> BattleResultPanel.actionKind == 1);
        Midp.press(Session.SOFT_RIGHT);
        Midp.press(Session.FIRE);
        // the town takes the same fire: its city (state 10), whose return leads to the town
        Midp.waitFor("the town's city", 5000, () -> GameStateMachine.state == 10 && !TipPanel.isTipShowing());
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6 && !TipPanel.isTipShowing());
        Midp.sleep(500);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the command menu", 5000, () -> CityMap.state == 1);
        OptionsJobsTest.press(Session.DOWN, 6);
        Midp.press(Session.FIRE);
        Midp.waitFor("the growth guide's item", 5000, () -> GameStateMachine.state == 70);
        Midp.press(Session.FIRE);
        Midp.waitFor("the item's page", 5000, () -> GuideScreen.state == 2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the team's panel", 10000, () -> panel() == 2);
        final int tokens = RecordDatabase.sumCountsForId(1L);
        Midp.press(Session.DOWN);
        select("creategroupcom", 0, Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the run started, a token spent", 10000, () -> server.received(0x193B) == 2
                && RecordDatabase.sumCountsForId(1L) == tokens - 1);
    }

    /** From the chapter's stage, its detail and "组队": the teams of the dungeon (0x1932). */
    private static void toTeams(int asked)
    {
        Midp.press(Session.FIRE);
        Midp.waitFor("the dungeon's detail", 5000, () -> BattleResultPanel.actionKind == 3);
        select("ChooseSelCom", 0, Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the teams", 5000, () -> BattleResultPanel.actionKind == 4 && server.received(0x1932) >= asked
                && !(Boolean) MailJobsTest.read(BattleResultPanel.class, "createListLoading"));
    }

    /** The run's field comes up (state 14) and is fought to its end, whose tip is confirmed. */
    private static void fight(int runs)
    {
        Midp.waitFor("the run's battle (state 14)", 10000, () -> GameStateMachine.state == 14 && server.received(0x193D) >= runs);
        Midp.waitFor("the battle's end", 60000, () -> BattleController.battleResultReady);
        Midp.press(Session.FIRE);
    }

    /**
     * The player's run as his field follows it (0x193D, then 0x1702 mode 0 and the resyncs, mode
     * 1) until it is over for him ({byte 1}): the last events he was sent end with its end (7).
     */
    private static void follow(GameServerWireTest player) throws IOException
    {
        DataInputStream run = read(player.post(0, 0x193D, new byte[0]).get(0));
        assertEquals(1, run.readByte());
        long id = run.readLong();
        byte[] last = null;
        for (int mode = 0, i = 0; i < 300; mode = 1, i++)
        {
            ByteArrayOutputStream ask = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(ask);
            out.writeByte(mode);
            out.writeLong(id);
            for (Object[] reply : player.post(0, 0x1702, ask.toByteArray()))
            {
                byte[] data = (byte[]) reply[2];
                if ((Integer) reply[0] == 0x8702 && data[0] == 1)
                {
                    assertEquals(7, last[last.length - 6]);
                    return;
                }
                if ((Integer) reply[0] == 0x8702 && mode == 1 && (data[5] | data[6]) != 0)
                    last = data; // a resync that brought events
            }
            Midp.sleep(200);
        }
        throw new AssertionError("the run's end on the wire");
    }

    /** The wounded soldiers of the player's fief, as the syncs bring them. */
    private static int wounded()
    {
        int n = 0;
        for (int count : GameStateLoader.getRowInts2(0))
            n += count;
        return n;
    }

    private static int cellKind()
    {
        return TitleJobsTest.field(BattleResultPanel.class, "cellKind");
    }

    /** The kind of the team's panel on screen (its buttons), -1 while none is. */
    private static int panel()
    {
        return TitleJobsTest.field(BattleResultPanel.class, "lastStage") == 1
                && TitleJobsTest.field(BattleResultPanel.class, "battleState") == 1
                ? TitleJobsTest.field(BattleResultPanel.class, "filter") : -1;
    }

    /** Presses the key until the menu's selected item is the one wanted. */
    static void select(String menu, int item, int key)
    {
        for (int i = 0; i < 8 && MenuManager.getSelected(menu) != item; i++)
            BattleJobsTest.key(key);
        assertEquals(item, MenuManager.getSelected(menu));
    }

    /** In the expedition panel: the first army, "出征", the march's "确定", the first strategy. */
    static void sendFirstArmy()
    {
        Midp.waitFor("the armies", 5000, () -> ArmyPanel.state2 == 10 && ArmyPanel.armyIds4.length > 0);
        // the key that opened the panel may have picked the first army already
        Midp.sleep(500);
        if (ArmyPanel.selectedCount == 0)
            Midp.press(Session.FIRE);
        Midp.waitFor("the first army chosen", 2000, () -> ArmyPanel.selectedCount == 1);
        for (int i = 0; i < ArmyPanel.armyIds4.length; i++)
            Midp.press(Session.DOWN);
        select("expedGene", 0, Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the march", 5000, () -> ArmyPanel.state2 == 0);
        Midp.press(Session.FIRE);
        Midp.press(Session.FIRE);
    }

    /** 0x1576 as ArmyPanel.sendExpedition writes it: one army into the dungeon, for the team. */
    private static byte[] expedition(long general, int dungeon, int team) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(14);
        out.writeByte(1);
        out.writeLong(general);
        out.writeLong(BattleResultPanel.packValues((short) dungeon, 4, 0, team));
        out.write(new byte[3]);
        out.writeLong(-1L);
        return bytes.toByteArray();
    }

    /** The id of a player's first general, from his generals (0x1510). */
    private static long firstArmy(GameServerWireTest player) throws IOException
    {
        DataInputStream generals = player.ask(0x1510, (byte) 0, (byte) 0);
        generals.readByte();
        generals.readUTF();
        generals.readByte();
        return generals.readLong();
    }

    /** The other player's dungeon state (0x1938). */
    private static byte[] state(GameServerWireTest player)
    {
        try
        {
            return (byte[]) player.post(0, 0x1938, new byte[0]).get(0)[2];
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
    }

    private static DataInputStream read(Object[] reply)
    {
        return new DataInputStream(new ByteArrayInputStream((byte[]) reply[2]));
    }
}
