package unnamed;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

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

    /** Pixels of a rectangle of the screen that differ from its commonest colour: text or marks. */
    private static int marks(int x, int y, int width, int height)
    {
        int[] argb = new int[width * height];
        Midp.screen().getRGB(argb, 0, width, x, y, width, height);
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<Integer, Integer>();
        int most = 0;
        for (int i = 0; i < argb.length; i++)
            most = Math.max(most, counts.merge(argb[i], 1, Integer::sum));
        return argb.length - most;
    }

    /** The town's right soft key loads the fief scene and opens its build map (state 13). */
    private static void toFief()
    {
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the fief build map (state 13)", 20000, () -> GameStateMachine.state == 13);
        Midp.sleep(500);
    }

    /**
     * Job 29: fire on the building nearest the centre opens its build panel, fire its upgrade
     * view, and the left soft key sends the upgrade (0x1200), whose reply raises its level.
     */
    @Test
    public void job29_buildMapUpgradesABuildingByKeys()
    {
        toFief();
        Midp.press(Session.FIRE);
        Midp.press(Session.FIRE);
        Midp.waitFor("the upgrade view", 5000, () -> marks(0, 120, 240, 80) > 0);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the upgrade (0x1200)", 5000, () -> server.received(0x1200) == 1);
        int fief = FiefBuildMap.getFiefIndex();
        int slot = FiefScreen.selectedIndex2;
        Midp.waitFor("the building at level 2", 5000, () -> GameStateLoader.getRowReset(fief, slot) == 2);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 10000, () -> GameStateMachine.state == 6);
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
     * Job 32: in the build map the navigation bar's "切换" (key 2) lists the player's fiefs over
     * the map; fire chooses the one selected, whose map stays open.
     */
    @Test
    public void job32_switchListsTheFiefsAndChoosesOne()
    {
        toFief();
        int before = marks(0, 25, 240, 80);
        Midp.press(Canvas.KEY_NUM2);
        Midp.waitFor("the fief list", 5000, () -> marks(0, 25, 240, 80) > before);
        assertEquals(GameStateLoader.activeIds().length, ListManager.getItemCount("itemlist"));
        Midp.press(Session.FIRE);
        Midp.waitFor("the build map", 5000, () -> FiefBuildMap.state == 0);
        assertEquals(GameStateLoader.getIdAt(FiefScreen.getSelectedRow()), FiefBuildMap.fiefId);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 10000, () -> GameStateMachine.state == 6);
    }

    /**
     * Job 33: the scene loader (state 58, a frame long when nothing is to be downloaded) takes the
     * town to the fief, with the fief's map, and the fief back to the town, dropping that map.
     */
    @Test
    public void job33_sceneLoaderMovesBetweenTownAndFief()
    {
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the fief build map (state 13)", 20000, () -> GameStateMachine.state == 13);
        assertTrue(GameScreen2.getAnimationIndex(FiefBuildMap.mapKey) > 0);
        Midp.sleep(500);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the town", 10000, () -> GameStateMachine.state == 6);
        assertEquals(0, GameScreen2.getAnimationIndex(FiefBuildMap.mapKey));
        assertTrue(GameScreen2.getAnimationIndex("cityMap") > 0);
    }
}
