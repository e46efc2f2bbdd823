package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The role panel's city pages (CityInfoPanel, state 42) on a city of the player's store, opened
 * for one page from the city screen: the levy page with its reply, the tax page's request, and a
 * refused garrison permission.
 */
public class CityClientTest {
    private static final int LEFT = 4;
    private static final int FIRE = 65536;

    @BeforeClass
    public static void setUp() {
        Midp.boot();
    }

    @Before
    public void ownCity() throws Exception {
        // the player's store: city 77, Luoyang, owned (flag 1 in the high nibble), in cell (10, 20)
        ItemStore.clearAll();
        ItemStore.load(new TestStream().s(1).l(77L).b(0x12).u("Luoyang").s(10, 20).open("store"));
        GameStateMachine.setState(42);
        TipPanel.tipVisible = false;
        TipPanel.clearActionTime();
        CityClient.noticeState = 0;
        CityClient.noticeOpen = false;
        PacketBatch.flush();
        Midp.keys(0);
    }

    @Test
    public void levyPageLeviesOnceAndShowsTheCitysReply() throws Exception {
        // the levy page opened from the city screen (page 93) on its city
        BattleScreen.inputPhase = 93;
        BattleScreen.cityId2 = 77L;
        BattleScreen.cityName = "Luoyang";
        CityInfoPanel.initTabs();
        CityInfoPanel.message = "";
        CityInfoPanel.sceneSubstate = 29;

        // the page asks on every frame until it has the reply's text, but the levy goes out once
        assertEquals(-1, CityInfoPanel.updateState());
        assertEquals(-1, CityInfoPanel.updateState());
        Vector levies = sent(0x1314);
        assertEquals(1, levies.size());
        assertArrayEquals(cityRequest(77L, "Luoyang"), (byte[]) levies.elementAt(0));

        // 0x8314: levied
        CityClient.onPacket8314(new TestStream().b(0).u("1200 copper").open("levyReply"));
        assertEquals("1200 copper", CityInfoPanel.message);
        assertTrue(CityInfoPanel.levySucceeded);

        // the first close keeps the page up on the result, the second leaves it
        Midp.keys(FIRE);
        assertEquals(-1, CityInfoPanel.updateState());
        assertEquals(29, CityInfoPanel.sceneSubstate);
        Midp.keys(FIRE);
        assertEquals(0, CityInfoPanel.updateState());
        assertEquals(0, sent(0x1314).size());
    }

    @Test
    public void taxPageSendsTheRateChosenInTheDialog() throws Exception {
        // the tax page opened from the city screen (page 97): the dialog starts at its maximum
        BattleScreen.setCityId(77L);
        BattleScreen.inputPhase = 97;
        BattleScreen.pageState = 5;
        CountryScreen.initAdjustPanel(0L, 30L, "", "");
        CityInfoPanel.sceneSubstate = 50;

        Midp.keys(LEFT);    // one less
        CityInfoPanel.updateState();
        Midp.keys(FIRE);    // sure
        CityInfoPanel.updateState();

        Vector taxes = sent(0x1316);
        assertEquals(1, taxes.size());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(cityRequest(77L, "Luoyang"));
        out.writeByte(29);
        assertArrayEquals(bytes.toByteArray(), (byte[]) taxes.elementAt(0));
        // the page closes back to the city screen
        assertEquals(0, BattleScreen.pageState);
    }

    @Test
    public void refusedPermissionLeavesTheCityOpenToEveryOffice() throws Exception {
        assertEquals(-1, ItemStore.getColorValue(77L));
        CityClient.setPermission(77L, "Luoyang", 3);

        // 0x8318: refused
        CityClient.onPacket8318(new TestStream().b(1).u("Only the lord sets it").open("permission"));
        assertEquals(-1, ItemStore.getColorValue(77L));
        assertTrue(TipPanel.tipVisible);

        // set: the office level that FiefScreen's garrison panel checks
        CityClient.setPermission(77L, "Luoyang", 3);
        CityClient.onPacket8318(new TestStream().b(0).u("Set").open("permission"));
        assertEquals(3, ItemStore.getColorValue(77L));
    }

    private static byte[] cityRequest(long id, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(id);
        out.writeUTF(name);
        return bytes.toByteArray();
    }

    /** Flushes the request batch and returns the payloads queued under type, in order. */
    private static Vector sent(int type) throws IOException {
        Vector found = new Vector();
        byte[] batch = PacketBatch.flush();
        if (batch == null) {
            return found;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(batch));
        in.readUTF();
        for (int n = in.readByte(); n > 0; n--) {
            in.readLong();
            in.readLong();
            byte[] payload = new byte[in.readShort()];
            short queuedType = in.readShort();
            in.readFully(payload);
            if (queuedType == (short) type) {
                found.addElement(payload);
            }
        }
        return found;
    }
}
