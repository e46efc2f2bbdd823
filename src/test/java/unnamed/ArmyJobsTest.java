package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/**
 * Jobs 34 and 35 from the town by keys against the stand-in: the armies (key 1, state 15) with
 * their targets and expeditions, won and then lost, the generals, viewed in the fief screen that
 * the army panel's "出征" opens and hired through the command menu's first entry (state 16), and
 * the soldiers recruited in the fief's infantry camp, then listed in the army panel's barracks.
 */
public class ArmyJobsTest
{
    private static GameServer server;

    @BeforeClass
    public static void town() throws Exception
    {
        server = Session.enterTown("marshal");
    }

    @Test
    public void theArmiesMarchOnATargetWinThenLose() throws Exception
    {
        final String[] before = ArmyPanel.armyNames;
        final int asked = server.received(0x1560);
        Midp.press(Canvas.KEY_NUM1);
        // the state is set before the targets' reply, and the targets of a test run before stay until it comes
        Midp.waitFor("the targets (state 15)", 5000, () -> GameStateMachine.state == 15 && ArmyPanel.armyNames != null
                && ArmyPanel.armyNames != before);
        assertEquals(asked + 1, server.received(0x1560));
        // from the footer up to the first target, its detail, attack
        Midp.press(Session.UP);
        march(server, 1);
        assertTrue(String.valueOf(TipPanel.getTipMessage()).startsWith("\u80dc\u5229"));

        // the target grows by half with each win, until the first army loses to it: a quarter of
        // its soldiers stay behind, and the panel holds the rest (0x8522)
        final long troops = troops(ArmyPanel.armyIds4[0]);
        for (int n = 2; n < 5 && String.valueOf(TipPanel.getTipMessage()).startsWith("\u80dc\u5229"); n++)
        {
            Midp.press(Session.FIRE);
            march(server, n);
        }
        assertTrue(String.valueOf(TipPanel.getTipMessage()).startsWith("\u6218\u8d25"));
        assertEquals(troops - troops / 4, troops(ArmyPanel.armyIds4[0]));

        Midp.press(Session.FIRE);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    /** From the target list: the target's detail, the expedition panel, the first army, "出征", the first strategy. */
    static void march(GameServer server, int n)
    {
        Midp.press(Session.FIRE);
        Midp.waitFor("the target's detail", 2000, () -> ArmyPanel.state == 2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the expedition panel", 2000, () -> ArmyPanel.state == 4 && ArmyPanel.armyIds4.length > 0);
        Midp.press(Session.FIRE); // the first army
        // the pick is made on a frame after the expedition panel's state
        Midp.waitFor("the first army chosen", 2000, () -> ArmyPanel.selectedCount == 1);
        for (int i = 0; i < ArmyPanel.armyIds4.length; i++)
            Midp.press(Session.DOWN); // past the last army to the footer's "出征"
        Midp.press(Session.FIRE);
        Midp.waitFor("the march's preview", 5000, () -> server.received(0x1500) == n && ArmyPanel.state2 == 0);
        Midp.press(Session.FIRE);
        Midp.press(Session.FIRE); // the first strategy
        Midp.waitFor("the battle's outcome", 5000, () -> server.received(0x1502) == n
                && String.valueOf(TipPanel.getTipMessage()).matches("(\u80dc\u5229|\u6218\u8d25).*"));
    }

    /** The soldiers of the general's troop, as the army panel shows them. */
    static long troops(long general)
    {
        return KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, RecordStore2.indexOf(0, general)));
    }

    /**
     * In the fief's build map (the town's right soft key) the infantry camp, right of the
     * building nearest the centre, opens its panel; its soldier list, the soldier's recruit
     * button, the count (as many as the player can) and the confirm send the recruit (0x123D),
     * charged at the soldier's grain, and the next sync brings them as the fief's idle soldiers.
     */
    @Test
    public void soldiersAreRecruitedInTheInfantryCamp() throws Exception
    {
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the fief build map (state 13)", 20000, () -> GameStateMachine.state == 13);
        Midp.sleep(500);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the camp's panel", 5000, () -> FiefBuildMap.state == 4 && FiefScreen.buildTab == 4);
        for (int i = 0; i < 3 && (Byte) MailJobsTest.read(FiefScreen.class, "flagE") != 2; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the soldier's detail", 5000, () -> (Byte) MailJobsTest.read(FiefScreen.class, "flagC") == 7);
        Midp.press(Session.FIRE);
        Midp.waitFor("the count", 5000, () -> (Byte) MailJobsTest.read(FiefScreen.class, "flagC") == 6);
        final int count = (Integer) MailJobsTest.read(FiefScreen.class, "audioPosA");
        final long grain = PlayerInfo.getBonusPoints();
        Midp.press(Session.FIRE);
        Midp.press(Session.FIRE);
        Midp.waitFor("the recruit (0x123D)", 5000, () -> server.received(0x123D) == 1 && PlayerInfo.getBonusPoints() < grain);
        // grain grows by the hour between the syncs: a few of it at most
        assertTrue(PlayerInfo.getBonusPoints() <= grain - 10L * count + 5);
        final int fief = FiefBuildMap.getFiefIndex();
        Midp.waitFor("the idle soldiers (the sync)", 30000, () -> GameStateLoader.findRowInt(fief, 1) == count);
        for (int i = 0; i < 4 && GameStateMachine.state != 6; i++)
        {
            Midp.press(Session.SOFT_RIGHT);
            Midp.sleep(500);
        }
        Midp.waitFor("the town", 10000, () -> GameStateMachine.state == 6);

        // the army panel's barracks (its footer's second button, state 36) lists them (0x1540)
        // under the soldier table's name
        Midp.press(Canvas.KEY_NUM1);
        Midp.waitFor("the army panel", 5000, () -> GameStateMachine.state == 15 && ArmyPanel.armyNames != null);
        Midp.press(Session.RIGHT);
        Midp.press(Session.FIRE);
        Midp.waitFor("the barracks", 5000, () -> GameStateMachine.state == 36 && server.received(0x1540) == 1
                && MailJobsTest.read(ArmyPanel.class, "campNames") != null);
        Midp.waitFor("the soldiers listed", 5000, () -> ((String[]) MailJobsTest.read(ArmyPanel.class, "campNames")).length == 1);
        byte type = ((byte[]) MailJobsTest.read(ArmyPanel.class, "campTypes"))[0];
        assertEquals(DataTable.getName(type), ((String[]) MailJobsTest.read(ArmyPanel.class, "campNames"))[0]);
        assertEquals(count, ((int[]) MailJobsTest.read(ArmyPanel.class, "campCounts"))[0]);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    @Test
    public void theGeneralsAreViewedAndHired() throws Exception
    {
        Midp.press(Canvas.KEY_NUM1);
        Midp.waitFor("the army panel", 5000, () -> GameStateMachine.state == 15 && ArmyPanel.armyNames != null);
        // "出征" has the focus: the fief screen opens on the generals of the army panel's fief
        Midp.press(Session.FIRE);
        Midp.waitFor("the fief's generals (state 12)", 5000, () -> GameStateMachine.state == 12
                && GeneralPanel.generalIds.length == 3 && server.received(0x1214) == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the general's detail", 2000, () -> FiefScreen.state == 4);
        assertEquals(0, GeneralPanel.selectedIndex);
        // the detail's header shows the general's level inserted into text 32 ("将领等级")
        int level = RecordStore2.getLevel(0, RecordStore2.indexOf(0, GeneralPanel.generalIds[0]));
        assertEquals(3, level);
        assertEquals("\u5c06\u9886\u7b49\u7ea7 3",
                LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] {{"\u7b49\u7ea7", level + ""}}));
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the generals' list", 2000, () -> FiefScreen.state != 4);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);

        // the command menu's first entry asks for the candidates, whose reply opens state 16
        final long copper = PlayerInfo.getGold();
        Midp.press(Session.SOFT_LEFT);
        Midp.press(Session.FIRE);
        Midp.waitFor("the candidates (state 16)", 5000, () -> GameStateMachine.state == 16);
        Midp.press(Session.FIRE);
        Midp.waitFor("the hire", 5000, () -> String.valueOf(TipPanel.getTipMessage()).endsWith("\u5df2\u52a0\u5165"));
        assertEquals(1, server.received(0x121F));
        // onPacket821F shows the reply's message before it loads the generals
        Midp.waitFor("the four generals", 2000, () -> RecordStore2.activeKeys(0).length == 4);
        // the first candidate's 1000 copper leave the purse with the next heartbeat's sync, which
        // may also bring a battle's 500
        Midp.waitFor("the purse of the next sync", 25000, () -> PlayerInfo.getGold() < copper - 400);
        Midp.press(Session.FIRE);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }
}
