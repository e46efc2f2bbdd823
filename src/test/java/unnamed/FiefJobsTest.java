package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import server.GameServer;

/**
 * Jobs 28 to 33 from the program's start, by key presses against the stand-in: the scene loading
 * between the town and a fief, the fief build map with its build panel, the fief switch, the tech
 * list, the fief screen and the fief outer map of UI mode 1. Each test starts and ends in the town.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FiefJobsTest
{
    private static GameServer server;

    @BeforeClass
    public static void enterTown() throws Exception
    {
        server = Session.enterTown("fiefer");
        Midp.sleep(1000);
    }

    /** The town's right soft key loads the fief scene and opens its build map (state 13). */
    private static void toFief()
    {
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the fief build map (state 13)", 20000, () -> GameStateMachine.state == 13);
        Midp.sleep(500);
    }

    /**
     * UI mode 1's home, the fief outer map (state 9), entered by the scene loader as a mode-1
     * login enters it (CityMap.onPacket8008); here from the town's right soft key. Holding the
     * right arrow pans the view, and up selects building 3 (the generals' hall) once it shows.
     */
    private static void toOuterMapAtBuilding3()
    {
        CopyerList.setMode((byte) 1);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the fief outer map (state 9)", 20000, () -> GameStateMachine.state == 9);
        Midp.sleep(500);
        // the selection moves only to a building on screen: pan a little at a time until it does
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 10 && FiefMapScreen.selectedBuild != 3; i++)
        {
            display.keyPressed(Session.RIGHT);
            Midp.sleep(250);
            display.keyReleased(Session.RIGHT);
            Midp.sleep(100);
            Midp.press(Session.UP);
        }
    }

    /** Back from the outer map, or the fief screen over it, to the town in UI mode 0. */
    private static void outerMapToTown()
    {
        for (int i = 0; i < 4 && GameStateMachine.state != 6; i++)
        {
            Midp.press(Session.SOFT_RIGHT);
            Midp.sleep(500);
        }
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
        CopyerList.setMode((byte) 0);
    }

    /**
     * Job 28: the outer map draws its 1408x1088 map with the bars over it, arrows move the
     * selection between its buildings, and fire on building 3 opens the fief screen (state 12) on
     * its generals, which it asks the server for (0x1214).
     */
    @Test
    public void job28_outerMapSelectsAndOpensABuilding()
    {
        toOuterMapAtBuilding3();
        assertEquals(1408, GameScreen2.getAnimationIndex("newfiefmap"));
        assertTrue(StartJobsTest.marks(0, 0, 240, 320) > 0);
        assertEquals(3, FiefMapScreen.selectedBuild);
        Midp.press(Session.FIRE);
        Midp.waitFor("the fief screen (state 12)", 5000, () -> GameStateMachine.state == 12);
        Midp.waitFor("the generals (0x1214)", 5000, () -> server.received(0x1214) == 1);
        outerMapToTown();
    }

    /** Job 28: a press on building 3 that drags the outer map sideways pans it and opens nothing. */
    @Test
    public void job28_outerMapSidewaysDragFromABuildingOpensNothing() throws Exception
    {
        toOuterMapAtBuilding3();
        short[] at = FiefMapScreen.toViewSpace(FiefMapScreen.buildRects[3]);
        Canvas canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        Method press = Canvas.class.getDeclaredMethod("pointerPressed", int.class, int.class);
        Method drag = Canvas.class.getDeclaredMethod("pointerDragged", int.class, int.class);
        Method release = Canvas.class.getDeclaredMethod("pointerReleased", int.class, int.class);
        press.setAccessible(true);
        drag.setAccessible(true);
        release.setAccessible(true);
        press.invoke(canvas, (int) at[0], (int) at[1]);
        Midp.sleep(100);
        // 4 px to the right every 50 ms, for 600 ms
        for (int i = 1; i <= 12; i++)
        {
            drag.invoke(canvas, at[0] + 4 * i, (int) at[1]);
            Midp.sleep(50);
        }
        release.invoke(canvas, at[0] + 48, (int) at[1]);
        Midp.sleep(1000);
        assertEquals(9, GameStateMachine.state);
        outerMapToTown();
    }

    /**
     * Job 28: a new player's online gift shows its time left on the outer map (the sync's task
     * summary); once it has run out, a tap on it opens the gift's task (0x1130, 0x1132), whose
     * claim (the left soft key, fire: 0x1134) pays it and takes it off the task list, and the next
     * sync ends the gift.
     */
    @Test
    public void job28_onlineGiftIsClaimedOnceItsTimeIsUp() throws Exception
    {
        toOuterMapAtBuilding3();
        Midp.waitFor("the gift's time left", 5000, () -> AchieveTaskScreen.getTimeLeft() > 0L);
        Midp.waitFor("the gift's time up", 70000, () -> AchieveTaskScreen.getTimeLeft() == 0L);
        java.lang.reflect.Field field = CityMap.class.getDeclaredField("bagRect");
        field.setAccessible(true);
        short[] bag = (short[]) field.get(null);
        Midp.tap(bag[0] + bag[2] / 2, bag[1] + bag[3] / 2);
        Midp.waitFor("the gift's task", 5000, () -> server.received(0x1132) == 1 && !TipPanel.isTipShowing());
        // the finished gift leads the task list, flagged finished; claimed, it leaves the list
        Midp.waitFor("the gift first in the list", 5000, () -> AchieveTaskScreen.taskNames[0] != null
                && AchieveTaskScreen.taskNames[0].length > 0 && "\u5728\u7ebf\u793c\u5305".equals(AchieveTaskScreen.taskNames[0][0]));
        long gift = AchieveTaskScreen.taskIds[0][0];
        assertEquals(1, AchieveTaskScreen.taskStatus[0][0]);
        Midp.sleep(500);
        Midp.press(Session.SOFT_LEFT);
        Midp.press(Session.FIRE);
        Midp.waitFor("the claim paid", 5000, () -> server.received(0x1134) == 1 && String.valueOf(TipPanel.getTipMessage())
                .startsWith(LocaleStrings.localize(1930, "di_\u6807\u9898\u9886\u53d6\u6210\u529f", null)));
        assertEquals(-1, AchieveTaskScreen.findTask(0, gift));
        Midp.waitFor("the gift ended", 25000, () -> AchieveTaskScreen.getTimeLeft() == -1L);
        outerMapToTown();
    }

    /**
     * Job 29: fire on the building nearest the centre opens its build panel, fire its upgrade
     * view, and the left soft key sends the upgrade (0x1200), whose reply puts the building under
     * way with its time left. Fire on it opens the build pop-up: its second button and the
     * confirm cancel the upgrade (0x1200 op 2); upgraded again, its first button lists the
     * speed-up items, and the first (0x1208) raises the level at once. The panel's second button,
     * "one level" and the confirm pull it down again (0x1200 op 1, sent with the building's
     * position), and no other building changes. The upgrade costs the copper and grain that its
     * view shows (level 2: 200 and 120), which the cancel gives back, as the next sync tells.
     */
    @Test
    public void job29_buildMapUpgradesAndDemolishesABuildingByKeys()
    {
        toFief();
        int fief = FiefBuildMap.getFiefIndex();
        long purse = PlayerInfo.getGold();
        long store = PlayerInfo.getBonusPoints();
        upgrade();
        int slot = FiefScreen.selectedIndex2;
        // the purse less the level-2 copper and grain that the upgrade view shows
        final long copper = purse - GameStateLoader.getUnitEffect5(GameStateLoader.getRowState(fief, slot), 2);
        final long grain = store - GameStateLoader.getUnitEffect6(GameStateLoader.getRowState(fief, slot), 2);
        // level 2 takes 20 s
        assertTrue(GameStateLoader.getRowCount(fief, slot) > 10000);
        popUp(1);
        Midp.waitFor("the cancel's confirm", 5000, () -> FiefScreen.cursor == 6);
        Midp.press(Session.FIRE);
        Midp.waitFor("the cancel (0x1200)", 5000, () -> server.received(0x1200) == 2
                && GameStateLoader.getRowStage(fief, slot) == 1 && GameStateLoader.getRowReset(fief, slot) == 1);
        Midp.waitFor("the build map", 5000, () -> FiefBuildMap.state == 0);

        upgrade();
        popUp(0);
        Midp.waitFor("the speed-up items", 5000, () -> FiefScreen.cursor == 5 && MailJobsTest.read(FiefScreen.class, "itemIdList") != null);
        for (int i = 0; i < 3 && server.received(0x1208) == 0; i++)
        {
            Midp.press(Session.FIRE);
            Midp.sleep(500);
        }
        Midp.waitFor("the building at level 2", 5000, () -> server.received(0x1208) == 1
                && GameStateLoader.getRowReset(fief, slot) == 2 && GameStateLoader.getRowStage(fief, slot) == 1);
        Midp.waitFor("the build map", 5000, () -> FiefBuildMap.state == 0);
        int buildings = GameStateLoader.countRowStates(fief);
        // what the fief made since, at 600 an hour each, is less than 40
        Midp.waitFor("one upgrade's cost taken (the sync)", 25000, () -> PlayerInfo.getGold() - copper >= 0
                && PlayerInfo.getGold() - copper < 40 && PlayerInfo.getBonusPoints() - grain >= 0 && PlayerInfo.getBonusPoints() - grain < 40);

        Midp.press(Session.FIRE);
        Midp.waitFor("the building's panel", 5000, () -> FiefBuildMap.state == 4);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the demolish types", 5000, () -> (Byte) MailJobsTest.read(FiefScreen.class, "cursorIndex") == 2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the demolish confirm", 5000, () -> (Byte) MailJobsTest.read(FiefScreen.class, "cursorIndex") == 3);
        // the right soft key selects the confirm's last button, back to the types
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the demolish types again", 5000, () -> (Byte) MailJobsTest.read(FiefScreen.class, "cursorIndex") == 2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the demolish confirm", 5000, () -> (Byte) MailJobsTest.read(FiefScreen.class, "cursorIndex") == 3);
        Midp.press(Session.FIRE);
        Midp.waitFor("the demolish (0x1200)", 5000, () -> server.received(0x1200) == 4);
        Midp.waitFor("the building at level 1", 5000, () -> GameStateLoader.getRowReset(fief, slot) == 1);
        assertEquals(buildings, GameStateLoader.countRowStates(fief));
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 10000, () -> GameStateMachine.state == 6);
    }

    /**
     * Job 29: the demolish types' second, "all", and the confirm pull the building down whole
     * (0x120D) when the bag holds the item of group 1 that it takes. The stand-in lists no group 1,
     * so item 1, which the bag holds, stands for it here.
     */
    @Test
    public void job29_removeAllWithTheItemHeldPullsTheBuildingDown() throws Exception
    {
        toFief();
        int fief = FiefBuildMap.getFiefIndex();
        java.lang.reflect.Field ids = ItemDatabase.class.getDeclaredField("groupIds");
        java.lang.reflect.Field data = ItemDatabase.class.getDeclaredField("groupData");
        ids.setAccessible(true);
        data.setAccessible(true);
        byte[] groups = (byte[]) ids.get(null);
        short[][] items = (short[][]) data.get(null);
        byte[] moreGroups = java.util.Arrays.copyOf(groups, groups.length + 1);
        short[][] moreItems = java.util.Arrays.copyOf(items, items.length + 1);
        moreGroups[groups.length] = 1;
        moreItems[items.length] = new short[] {1};
        data.set(null, moreItems);
        ids.set(null, moreGroups);
        assertTrue(RecordDatabase.sumCountsForId(1L) > 0);
        int buildings = GameStateLoader.countRowStates(fief);
        // the down key steps from the academy in the middle, which job 31 researches in, to the
        // building on its right, whose panel has the military's list
        Midp.press(Session.DOWN);
        Midp.waitFor("the building on the right", 2000, () -> (Integer) MailJobsTest.read(FiefBuildMap.class, "selectedRow") == 1
                && (Integer) MailJobsTest.read(FiefBuildMap.class, "selectedCol") == 2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the building's panel", 5000, () -> FiefBuildMap.state == 4);
        // down to its demolish button
        for (int i = 0; i < 3 && (Byte) MailJobsTest.read(FiefScreen.class, "flagE") != 1; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the demolish types", 5000, () -> (Byte) MailJobsTest.read(FiefScreen.class, "flagC") == 2);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the remove-all confirm", 5000, () -> (Byte) MailJobsTest.read(FiefScreen.class, "flagC") == 3);
        Midp.press(Session.FIRE);
        Midp.waitFor("the building pulled down whole (0x120D)", 5000, () -> server.received(0x120D) == 1
                && GameStateLoader.countRowStates(fief) == buildings - 1);
        Midp.waitFor("the build map", 5000, () -> FiefBuildMap.state == 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 10000, () -> GameStateMachine.state == 6);
    }

    /** Fire on the selected building, fire on its upgrade view, and its left soft key (0x1200). */
    private static void upgrade()
    {
        final int n = server.received(0x1200) + 1;
        Midp.press(Session.FIRE);
        Midp.press(Session.FIRE);
        // the academy's (buildTab 3) or another building's upgrade view
        Midp.waitFor("the upgrade view", 5000, () -> FiefBuildMap.state == 4 && StartJobsTest.marks(0, 120, 240, 80) > 0
                && ((Byte) MailJobsTest.read(FiefScreen.class, "cursorIndex") == 1 && FiefScreen.buildTab == 3
                || (Byte) MailJobsTest.read(FiefScreen.class, "checkHouseMode") == 1));
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the upgrade under way", 5000, () -> server.received(0x1200) == n && FiefBuildMap.state == 0
                && GameStateLoader.getRowStage(FiefBuildMap.getFiefIndex(), FiefScreen.selectedIndex2) == 2);
    }

    /** Fire on a building under way opens the build pop-up (speed-up, cancel, back); fire on its button. */
    private static void popUp(int button)
    {
        Midp.press(Session.FIRE);
        Midp.waitFor("the build pop-up", 5000, () -> FiefScreen.cursor == 1);
        for (int i = 0; i < button; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
    }

    /**
     * Job 30: the fief screen opened from the outer map's building 3 lists the fief's generals
     * (0x1214); the right arrow steps its tabs to the garrison, asked for (0x122C) and listed.
     */
    @Test
    public void job30_fiefScreenListsGeneralsThenTheGarrison()
    {
        toOuterMapAtBuilding3();
        Midp.press(Session.FIRE);
        // job28's generals list stays until the fief screen (state 12) lays it out again
        Midp.waitFor("the generals' list", 5000,
                () -> GameStateMachine.state == 12 && ListManager.getItemCount(GeneralPanel.tabName) > 0);
        for (int i = 0; i < 4; i++)
            Midp.press(Session.RIGHT);
        Midp.waitFor("the garrison tab", 5000, () -> TabStrip.getSelectedIndex("fTab") == 6);
        Midp.waitFor("the garrison (0x122C)", 5000, () -> server.received(0x122C) == 1);
        Midp.waitFor("the garrison's rows", 5000, () -> ListManager.getItemCount("garrison") > 0);
        // each row reads "带兵" with the troop's soldier name and count
        assertNotNull(DataTable.getName(FiefScreen.itemGrades[0]));
        outerMapToTown();
    }

    /**
     * Job 30 in UI mode 0: on the fief screen's garrison tab, down to its second button and fire
     * list the garrison in the item list (kind 3), one row for each of the tab's garrison rows,
     * and draw that list.
     */
    @Test
    public void job30_garrisonButtonListsTheGarrison()
    {
        final int asked = server.received(0x122C);
        toFiefScreenTab(6);
        Midp.waitFor("the garrison's rows (0x122C)", 5000, () -> server.received(0x122C) == asked + 1
                && ListManager.getItemCount("garrison") > 0);
        // into the tab, down to its second button
        for (int i = 0; i < 3 && (Byte) MailJobsTest.read(FiefScreen.class, "garrisonFocus") != 1; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the garrison's item list", 5000, () -> FiefScreen.state == 6
                && (Integer) MailJobsTest.read(FiefScreen.class, "counterD") == 3
                && ListManager.getItemCount("itemlist") == ListManager.getItemCount("garrison"));
        // drawn as the list of kind 3, with its page numbers at the foot of the panel
        Midp.waitFor("the list's page numbers", 2000, () -> StartJobsTest.marks(0, 280, 240, 40) > 0);
        outerMapToTown();
    }

    /**
     * Job 30 in UI mode 0: on the fief screen's wound tab, with no wounded soldiers the focus goes
     * to its buttons, and fire on the first, "heal all", asks the price of healing them all (0x1231).
     */
    @Test
    public void job30_woundTabHealAllAsksTheCuresPrice()
    {
        toFiefScreenTab(4);
        // into the tab, whose down key also steps its buttons: up to the first
        Midp.press(Session.DOWN);
        for (int i = 0; i < 3 && MenuManager.getSelected("woundlist") != 0; i++)
            Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the cure's price (0x1231)", 5000, () -> server.received(0x1231) == 1
                && (Integer) MailJobsTest.read(FiefScreen.class, "healPhase") == 8);
        outerMapToTown();
    }

    /**
     * Job 31: the town's command menu "科技" lists the academies (state 40); fire opens one, the
     * first tech of its list, its level-up panel, and confirms the research (0x123F).
     */
    @Test
    public void job31_techListResearchesTheFirstTech()
    {
        Midp.press(Session.SOFT_LEFT);
        for (int i = 0; i < 4; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the tech list (state 40)", 5000, () -> GameStateMachine.state == 40);
        Midp.press(Session.FIRE);
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        // the confirm dialog (text 810) names the tech that its research raises
        Midp.waitFor("the research's confirm dialog", 5000,
                () -> String.valueOf(TipPanel.getTipMessage()).startsWith("\u63d0\u793a\u786e\u5b9a\u5347\u79d1"));
        assertEquals("\u63d0\u793a\u786e\u5b9a\u5347\u79d1 " + GameStateLoader.getStatName(1), TipPanel.getTipMessage());
        Midp.press(Session.FIRE);
        Midp.waitFor("the research (0x123F)", 5000, () -> server.received(0x123F) == 1);
        Midp.waitFor("the tech at level 1", 5000, () -> GameStateLoader.getStatA(1) == 1);
        // back from the academy's panel to the list, and from the list to the town
        Midp.press(Session.SOFT_RIGHT);
        Midp.sleep(300);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    /**
     * Job 32, and the way a fief is gained: the keep (slot 0, key 0), upgraded in the build map,
     * ends its upgrade when its time is up while the player is in the town; the refresh of its
     * fief (0x1246) brings the whole state with the fief that the keep's level 2 opened, where the
     * build map would have asked for it (0x114B). The navigation bar's "切换" (key 2) lists both
     * fiefs over the map; fire on the second opens its map.
     */
    @Test
    public void job32_switchListsTheFiefsAndChoosesOne()
    {
        toFief();
        toKeep();
        upgrade();
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 10000, () -> GameStateMachine.state == 6);
        Midp.waitFor("the second fief", 40000, () -> GameStateLoader.activeIds().length == 2);
        assertEquals(0, server.received(0x114B));
        Midp.waitFor("the town still", 5000, () -> GameStateMachine.state == 6);
        Midp.sleep(500);
        toFief();
        int before = StartJobsTest.marks(0, 25, 240, 80);
        Midp.press(Canvas.KEY_NUM2);
        Midp.waitFor("the fief list", 5000, () -> StartJobsTest.marks(0, 25, 240, 80) > before
                && ListManager.getItemCount("itemlist") == 2);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the second fief's map", 10000, () -> FiefBuildMap.state == 0 && FiefBuildMap.fiefId == GameStateLoader.getIdAt(1));
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 10000, () -> GameStateMachine.state == 6);
    }

    /**
     * Job 30 on the second fief (job32's): the monarch's panel (key 4), its fief row and the fief
     * list's second row open the fief screen on it. Its info tab renames it for the rename order
     * it holds (0x120F); moves it with the move order to the first city of the list of
     * the country's cities, each with its tax (0x1210, 0x1212); buys another move order from the
     * order's pop-up (0x1100, its buy panel, 0x1102); and gives it up (0x1213), which
     * leads to the town with the one fief left.
     */
    @Test
    public void job32_theSecondFiefIsRenamedMovedAndGivenUp()
    {
        monarchsFiefRow();
        Midp.waitFor("the fief list", 5000, () -> ListManager.getItemCount("itemlist") == 2);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        long second = GameStateLoader.getIdAt(1);
        Midp.waitFor("the second fief's screen", 5000, () -> GameStateMachine.state == 12 && FiefScreen.playerId == second);

        infoRow(5);
        Midp.waitFor("the rename, with the order held", 5000, () -> (Integer) MailJobsTest.read(FiefScreen.class, "fiefCount") == 1);
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Session.type("Luoyang");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the new name (0x120F)", 5000, () -> "Luoyang".equals(GameStateLoader.getNameAt(1)) && FiefScreen.state == 0);

        infoRow(4);
        Midp.waitFor("the move orders", 5000, () -> FiefScreen.colIndex == 4626 && MailJobsTest.read(FiefScreen.class, "itemIdList") != null);
        for (int i = 0; i < 3 && server.received(0x1210) == 0; i++)
        {
            Midp.press(Session.FIRE);
            Midp.sleep(500);
        }
        Midp.waitFor("the cities (0x1210)", 5000, () -> ListManager.getItemCount("itemlist") == 2 && FiefScreen.cityIds2 != null);
        assertEquals(10, ((byte[]) MailJobsTest.read(FiefScreen.class, "taxRates"))[0]);
        long city = FiefScreen.cityIds2[0];
        Midp.press(Session.FIRE);
        Midp.waitFor("the move's confirm", 5000, () -> (Integer) MailJobsTest.read(FiefScreen.class, "subState") == 7);
        Midp.press(Session.FIRE);
        Midp.waitFor("the fief moved (0x1212)", 5000, () -> server.received(0x1212) == 1 && GameStateLoader.getTimeAt(1) == city
                && FiefScreen.state == 0);
        // the move's reply brings the bag: the rename took its order, the move its own
        assertEquals(0, RecordDatabase.sumCountsForId(7L) + RecordDatabase.sumCountsForId(8L));
        // with none left, the order's pop-up buys one (0x1100, the buy panel, 0x1102)
        infoRow(4);
        Midp.waitFor("the move orders again", 5000, () -> FiefScreen.colIndex == 4626 && MailJobsTest.read(FiefScreen.class, "itemIdList") != null);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the order's pop-up", 2000, () -> (Integer) MailJobsTest.read(FiefScreen.class, "phase") == 3);
        Midp.press(Session.FIRE);
        Midp.waitFor("the buy panel", 5000, () -> server.received(0x1100) == 1 && (Integer) MailJobsTest.read(FiefScreen.class, "phase") == 4);
        Session.payInGold();
        Midp.waitFor("the order bought", 5000, () -> RecordDatabase.sumCountsForId(8L) == 1);
        Midp.press(Session.FIRE);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the orders' list again", 2000, () -> (Integer) MailJobsTest.read(FiefScreen.class, "phase") == 0);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);

        infoRow(6);
        Midp.waitFor("the give-up's confirm", 5000, () -> (Integer) MailJobsTest.read(FiefScreen.class, "subState") == 6);
        Midp.press(Session.FIRE);
        Midp.waitFor("the town with one fief (0x1213)", 5000, () -> server.received(0x1213) == 1 && GameStateMachine.state == 6
                && GameStateLoader.activeIds().length == 1);
    }

    /** Fire on the fief row of the monarch's panel (key 4), its info tab's row 9. */
    private static void monarchsFiefRow()
    {
        Midp.press(Canvas.KEY_NUM4);
        Midp.waitFor("the monarch's panel (state 42)", 5000, () -> GameStateMachine.state == 42);
        for (int i = 0; i < 3 && TabStrip.getSelectedIndex("role") != 0; i++)
            Midp.press(Session.LEFT);
        for (int i = 0; i < 8 && ListManager.getSelected("info") != 9; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
    }

    /**
     * The fief screen in UI mode 0, from the monarch's panel (key 4) and its info tab's fief row,
     * and the right key along its tab strip to the given tab.
     */
    private static void toFiefScreenTab(int tab)
    {
        monarchsFiefRow();
        Midp.waitFor("the fief screen (state 12)", 5000, () -> GameStateMachine.state == 12 && FiefScreen.state == 0);
        for (int i = 0; i < 8 && TabStrip.getSelectedIndex("fTab") != tab; i++)
            Midp.press(Session.RIGHT);
        Midp.waitFor("the fief screen's tab " + tab, 5000, () -> TabStrip.getSelectedIndex("fTab") == tab);
    }

    /** In the fief screen's info tab, the down and up keys to a row's button, and fire. */
    private static void infoRow(int row)
    {
        for (int i = 0; i < 8 && (Integer) MailJobsTest.read(FiefScreen.class, "listIndex") != row; i++)
            Midp.press((Integer) MailJobsTest.read(FiefScreen.class, "listIndex") < row ? Session.DOWN : Session.UP);
        Midp.press(Session.FIRE);
    }

    /**
     * The right or left key held until the keep (row -1, slot 0) is in the middle of the build
     * map; then up moves the selection left along its row, and left up a row where the next cell
     * is out of view, to the first column, whose up is the keep.
     */
    private static void toKeep()
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 20 && (Integer) MailJobsTest.read(FiefBuildMap.class, "selectedRow") != -1; i++)
        {
            int x = (Integer) MailJobsTest.read(FiefBuildMap.class, "scrollX");
            if (x < 660 || x > 740)
            {
                int key = x < 660 ? Session.RIGHT : Session.LEFT;
                display.keyPressed(key);
                Midp.sleep(200);
                display.keyReleased(key);
                Midp.sleep(200);
                continue;
            }
            Object col = MailJobsTest.read(FiefBuildMap.class, "selectedCol");
            Midp.press(Session.UP);
            if ((Integer) MailJobsTest.read(FiefBuildMap.class, "selectedRow") != -1
                    && col.equals(MailJobsTest.read(FiefBuildMap.class, "selectedCol")))
                Midp.press(Session.LEFT);
        }
        assertEquals(-1, MailJobsTest.read(FiefBuildMap.class, "selectedRow"));
    }

    /**
     * Job 33: the scene loader (state 58, a frame long when nothing is to be downloaded) takes the
     * town to the fief, with the fief's map, and the fief back to the town, dropping that map.
     */
    @Test
    public void job33_sceneLoaderMovesBetweenTownAndFief()
    {
        toFief();
        assertTrue(GameScreen2.getAnimationIndex(FiefBuildMap.mapKey) > 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 10000, () -> GameStateMachine.state == 6);
        assertEquals(0, GameScreen2.getAnimationIndex(FiefBuildMap.mapKey));
        assertTrue(GameScreen2.getAnimationIndex("cityMap") > 0);
    }

    /**
     * Job 30 in UI mode 0: in the monarch's panel (key 4) the info tab's fief row opens the fief
     * screen (state 12) on its own info tab, which names the fief's city; its copper button opens
     * the list of the copper items (subState 2), whose back key returns to the tab, and the tab's to the town.
     */
    @Test
    public void job30_infoTabNamesTheCityAndListsTheCopperItems()
    {
        Midp.press(Canvas.KEY_NUM4);
        Midp.waitFor("the monarch's panel (state 42)", 5000, () -> GameStateMachine.state == 42);
        for (int i = 0; i < 3 && TabStrip.getSelectedIndex("role") != 0; i++)
            Midp.press(Session.LEFT);
        Midp.waitFor("its info tab", 5000, () -> (Integer) MailJobsTest.read(CityInfoPanel.class, "menuState") == 0);
        // rows 3 to 5 have no button: the down key steps 1, 2, 6, 7, 8, 9
        for (int i = 0; i < 8 && ListManager.getSelected("info") != 9; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the fief screen (state 12)", 5000, () -> GameStateMachine.state == 12 && FiefScreen.state == 0);
        // the city's name follows the label of the first row
        int nameX = FiefScreen.panelBounds[0] + 5 + UiDraw.stringWidth(LocaleStrings.localize(708, "di_\u63d0\u793a\u6240\u5728\u57ce\u6c60", null) + ":");
        Midp.waitFor("the city's name", 5000, () -> StartJobsTest.marks(nameX, FiefScreen.panelBounds[1], 24, UiDraw.getFontHeight()) > 0);
        for (int i = 0; i < 3 && (Integer) MailJobsTest.read(FiefScreen.class, "listIndex") != 1; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the copper items (subState 2)", 5000, () -> FiefScreen.state == 2);
        Midp.waitFor("the copper item listed", 5000, () -> ListManager.getItemCount("chooseprop") == 1);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the info tab again", 5000, () -> FiefScreen.state == 0);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    /**
     * Job 33 on a device with another macros.resNum than 1 or 7: the fief's resources
     * (/data/fief.dat) are not stored yet, so the town's right soft key opens the download dialog
     * (state 58); "确定" starts the download, whose row's button pauses it and starts it again;
     * done, "返回" leaves for the town, and the fief then opens without the dialog.
     */
    @Test
    public void job33_withAnotherResNumTheDownloadDialogComesUp() throws Exception
    {
        resNum("3");
        try
        {
            Midp.press(Session.SOFT_RIGHT);
            // showConfirm selects "返回" last
            Midp.waitFor("the download dialog", 5000, () -> GameStateMachine.state == 58
                    && "dlReturn".equals(MenuManager.getItem("dlConfirm", MenuManager.getSelected("dlConfirm"))));
            assertEquals("dlSure", MenuManager.getItem("dlConfirm", 0));
            Midp.press(Session.UP);
            Midp.press(Session.FIRE);
            Midp.waitFor("the download's row", 5000, () -> "dl0_".equals(MenuManager.getItem("dlConfirm", 0))
                    && "dlReturn".equals(MenuManager.getItem("dlConfirm", MenuManager.getSelected("dlConfirm"))));
            assertEquals(1, sceneStates()[0]);
            Midp.press(Session.UP);
            Midp.press(Session.FIRE);
            Midp.waitFor("the download paused", 5000, () -> sceneStates()[0] == 2);
            // the button's label is set and the keys cleared after the state
            Midp.sleep(100);
            Midp.press(Session.FIRE);
            Midp.waitFor("the download started again", 5000, () -> sceneStates()[0] == 1);
            // the stand-in's resource/get.action serves the scene's resources
            Midp.waitFor("the download done", 20000, () -> sceneStates()[0] == 3
                    && "dlReturn".equals(MenuManager.getItem("dlConfirm", 0)));
            Midp.press(Session.FIRE);
            Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
            // the scene stored, the right soft key enters the fief
            toFief();
            Midp.press(Session.SOFT_RIGHT);
            Midp.waitFor("the town again", 10000, () -> GameStateMachine.state == 6);
        }
        finally
        {
            resNum("1");
        }
    }

    /** Sets macros.resNum in the configuration that AppConfig read at the start. */
    private static void resNum(String value) throws Exception
    {
        String[] keys = (String[]) MailJobsTest.read(AppConfig.class, "keys");
        for (int i = 0; i < keys.length; i++)
            if (keys[i].equals("macros.resNum"))
                ((String[]) MailJobsTest.read(AppConfig.class, "values"))[i] = value;
    }

    /** The scene loader's states of the fief, battle and town scenes (0 idle, 1 downloading, 2 paused). */
    private static byte[] sceneStates()
    {
        return (byte[]) MailJobsTest.read(ResourceLoader.class, "sceneStates");
    }
}
