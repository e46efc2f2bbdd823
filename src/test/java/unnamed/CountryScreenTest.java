package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The country screen (state 8) as GameStateMachine runs it: entered through reset(), the server's
 * country-information reply (0x842E) handed to the handler PacketPoller calls for it, then one frame
 * of update() and render().
 */
public class CountryScreenTest {
    private static final int W = 240, H = 320;
    /** MainCanvas's bit for fire. */
    private static final int FIRE = 0x10000;

    private Image image;

    @BeforeClass
    public static void boot() {
        Midp.boot();
    }

    @Before
    public void enterCountryScreen() throws Exception {
        image = Midp.screen();
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, W, H);
        Midp.keys(0);
        TipPanel.setTipVisible(false);
        // as the state machine enters state 8: the state, then the screen's own reset
        GameStateMachine.state = 8;
        CountryScreen.reset();
        PacketBatch.flush();
    }

    @Test
    public void countryInformationReplyIsKeptByUpdateAndDrawnByRender() throws Exception {
        // 0x842E: status 0, the country id, type 1 (not an enemy list), place, leader and
        // commander with his position, then the wall, own and enemy troops left
        String key = new TestStream().i(0).l(31L).b(1).u("Xiangyang", "Liu Bei", "Guan Yu").i(120, 45)
                .l(8000L, 5200L, 4700L).open("packetExe");
        CountryScreen.loadCountryInfo(key);

        assertEquals(3, CountryScreen.mode);
        assertEquals((byte) 1, field("enemyMode"));
        assertEquals(31L, field("countryId"));
        assertEquals("Xiangyang", field("locationName"));
        assertEquals("Liu Bei", field("countryLeader"));
        assertEquals("Guan Yu", field("commanderName"));
        assertEquals(120, field("commanderX"));
        assertEquals(45, field("commanderY"));
        assertEquals(8000L, field("cityTroops"));
        assertEquals(5200L, field("ownTroops"));
        assertEquals(4700L, field("enemyTroops"));
        assertFalse(TipPanel.isTipShowing());

        // a frame with no key down keeps the detail page and sends nothing
        CountryScreen.update();
        assertEquals(3, CountryScreen.mode);
        assertEquals((byte) 1, field("enemyMode"));
        assertEquals(null, PacketBatch.flush());

        CountryScreen.render();
        assertEquals(3, CountryScreen.mode);
        assertEquals(8000L, field("cityTroops"));
        assertTrue("the detail page is drawn", inked(image));
    }

    @Test
    public void countryThatIsGoneReturnsToTheTabsAndAsksForTheNewsAgain() throws Exception {
        CountryScreen.loadCountryInfo(new TestStream().i(-1).open("packetExe"));

        assertEquals(0, CountryScreen.mode);
        assertTrue(TipPanel.isTipShowing());
        // page 1 of the news of the shown tab (0), with that tab marked as requested
        assertArrayEquals(new byte[] {0, 0, 1}, CityInfoPanelTest.sent(0x142C));
        assertEquals(true, field("cityLoaded"));
    }

    /** A rank of officials with no office (0x8416) draws its empty duty list. */
    @Test
    public void aRankWithNoOfficeDrawsItsEmptyDutyList() throws Exception {
        CountryScreen.readDutyList(new TestStream().b(0, 1).u("\u4e00\u54c1").b(2, 0).open("packetExe"));
        assertEquals(0, ListManager.getItemCount("dutymana"));
        // the manage page's duty list (dutyStep 2) of rank 0
        CountryScreen.mode = 1;
        set("subScreen", (byte) 8);
        set("manageMode", (byte) 4);
        set("dutyStep", (byte) 2);
        set("dutyIndex", 0);

        CountryScreen.render();
        assertTrue("the duty list is drawn", inked(image));
    }

    /**
     * The country's cities (the first tab's row 4) ask for their first page; their page button,
     * pressed before that reply, has no page to show and opens no page window.
     */
    @Test
    public void thePageButtonOfTheCitiesWaitsForTheirFirstReply() throws Exception {
        CountryScreen.update();
        set("armyMode", (byte) 0);
        ListManager.selectItem("situation", 4);
        frame(FIRE);
        assertEquals((byte) 6, field("subScreen"));
        CountryScreen.update();
        assertEquals(null, field("cityCounts"));

        MenuManager.setSelected("city", 1);
        frame(FIRE);
        assertEquals("", WindowRegistry.getWindowText("compage"));
    }

    /**
     * The member lists of a player in no legion (the fourth tab) ask for list 0; its previous-page
     * button, pressed before that reply, asks for no page.
     */
    @Test
    public void thePreviousPageOfTheMembersWaitsForTheirFirstReply() throws Exception {
        CountryScreen.update();
        TabStrip.setSelectedIndex("country", 3);
        CountryScreen.update();
        CountryScreen.update();
        assertEquals((byte) 0, field("armyIndex3"));
        assertEquals(null, field("armyPosTable2"));
        PacketBatch.flush();

        set("armyFocus", (byte) 2);
        frame(FIRE);
        assertEquals(null, PacketBatch.flush());
    }

    /**
     * The founding form (runCountryScreen's screenState 2): a flag and an announcement typed while
     * the name's field is still empty are kept.
     */
    @Test
    public void theFoundingFormKeepsAFlagTypedBeforeTheName() throws Exception {
        set("screenState", (byte) 2);
        set("registStep", (byte) 0);
        set("registName", "");
        set("registFlag", "");
        set("registAnnounce", "");
        // as a text box's OK leaves its text in the window that WindowRegistry.addWindow made
        Hashtable windows = (Hashtable) MailJobsTest.read(WindowRegistry.class, "windows");
        windows.put("flag", new TextInputField("", "\u6c49", 0, 1, 0, false));
        windows.put("annoice", new TextInputField("", "Han rises", 0, 25, 0, false));

        CountryScreen.runCountryScreen();
        assertEquals("\u6c49", field("registFlag"));
        assertEquals("Han rises", field("registAnnounce"));
        WindowRegistry.clearWindows();
        set("screenState", (byte) 0);
    }

    /** One frame of update() with these keys down (Midp.keys). */
    private static void frame(int keys) throws Exception {
        Midp.keys(keys);
        CountryScreen.update();
        Midp.keys(0);
    }

    /** Any pixel of the image that is not the white it was cleared to. */
    private static boolean inked(Image image) {
        int[] pixels = new int[W * H];
        image.getRGB(pixels, 0, W, 0, 0, W, H);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) != 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }

    private static Object field(String name) throws Exception {
        Field f = CountryScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(String name, Object value) throws Exception {
        Field f = CountryScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
