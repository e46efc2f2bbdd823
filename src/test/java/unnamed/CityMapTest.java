package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Hashtable;

import main.MainCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The town screen (state 6): the game login's map request and reply, the command menu worked by
 * keys (in the town, and in the fief map of UI mode 1 for the invite page), and the task panel's
 * replies.
 */
public class CityMapTest {
    private static final int DOWN = 2;
    private static final int FIRE = 65536;
    private static final int SOFT_LEFT = 131072;

    @BeforeClass
    public static void setUp() {
        Midp.boot();
    }

    @Test
    public void loginMapReplyEntersTheTownWhoseCommandMenuOpensTheRankings() throws Exception {
        // the world cities of the login reply: the player's city in cell (10, 20)
        ItemStore.load(new TestStream().s(1).l(77L).b(0x12).u("Luoyang").s(10, 20).open("login"));
        PacketBatch.flush();
        GameStateMachine.setState(4);

        LoginScreen2.centerCamera();
        DataInputStream request = (DataInputStream) requests().get(new Integer(0x1008));
        assertNotNull(request);
        assertEquals(640, request.readInt());
        assertEquals(1280, request.readInt());

        CityMap.onPacket8008(map(4096, 4096, 512));
        assertEquals(6, GameStateMachine.getState());
        assertEquals(6, GameStateMachine.getPrevState());
        assertEquals(4096, GameScreen2.getAnimationIndex("cityMap"));

        press(SOFT_LEFT);
        CityMap.updateCityMap();
        assertEquals(1, CityMap.state);
        // general, social, mall, then rankings
        for (int i = 0; i < 3; i++) {
            press(DOWN);
            CityMap.updateCityMap();
        }
        press(FIRE);
        CityMap.updateCityMap();
        assertEquals(34, GameStateMachine.getState());
        assertEquals(6, GameStateMachine.getPrevState());
        assertEquals(0, CityMap.state);
    }

    @Test
    public void doneTaskIsClaimedFromThePanelAndAnUnfinishedOneOpensTheTaskList() throws Exception {
        GameStateMachine.setState(6);
        CityMap.computeLayout();
        CityMap.onPacket8190(new TestStream().l(501L).u("Farm").b(1).open("task"));
        PacketBatch.flush();

        tapTaskPanel();
        CityMap.updateTaskPanel();
        assertEquals(501L, ((DataInputStream) requests().get(new Integer(0x1192))).readLong());

        CityMap.onPacket8192(new TestStream().b(0).u("copper x5000").l(502L).u("Troops").b(0).open("award"));
        TipPanel.setTipVisible(false);
        tapTaskPanel();
        CityMap.updateTaskPanel();
        // 0x1130, AchieveTaskScreen's task list; its reply opens task 502's detail in the town
        Hashtable sent = requests();
        assertNotNull(sent.get(new Integer(0x1130)));
        assertNull(sent.get(new Integer(0x1192)));
    }

    @Test
    public void inUiModeOneTheCommandMenuOpensTheInvitePageInsideTheFiefMap() throws Exception {
        CopyerList.setMode((byte) 1);
        try {
            TipPanel.setTipVisible(false);
            GameStateMachine.setState(9);
            // the fief map's left soft key: its command menu, run by CityMap
            FiefMapScreen.runMenuAction(6);
            PacketBatch.flush();
            // the invite is the eighth row; the fief map keeps the sceneState it is handed
            for (int i = 0; i < 7; i++) {
                press(DOWN);
                CityMap.handleCityCommands();
            }
            press(FIRE);
            assertEquals(0, CityMap.handleCityCommands());
            assertEquals(20, FiefMapScreen.sceneState);
            assertEquals(9, GameStateMachine.getState());
            assertNotNull(requests().get(new Integer(0x6002)));
        } finally {
            TipPanel.setTipVisible(false);
            CopyerList.setMode((byte) 0);
        }
    }

    @Test
    public void flagsComeFromTheOwnerReplyAndAnUnknownTitleGetsThePlainFlag() throws IOException {
        CityMap.onPacket8010(new TestStream().s(1).l(77L).u("Wei").s(2130).open("owners"));
        assertEquals(2130, CityMap.getCountryId("Wei"));
        assertEquals(1360, CityMap.getCountryId("Shu"));
    }

    // the smallest map RenderConfig.load reads: no layers and one empty block at (0, 0)
    private static byte[] map(int width, int height, int block) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(width);
        out.writeShort(height);
        out.writeShort(block);
        out.writeShort(block);
        out.writeByte(0);
        out.writeByte(1);
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(0);
        return bytes.toByteArray();
    }

    // the payloads of the batch PacketBatch sends next, by request type (the first of each type)
    static Hashtable requests() throws IOException {
        Hashtable sent = new Hashtable();
        byte[] batch = PacketBatch.flush();
        if (batch == null) {
            return sent;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(batch));
        in.readUTF();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            in.readLong();
            in.readLong();
            byte[] payload = new byte[in.readShort()];
            Integer type = new Integer(in.readShort());
            in.readFully(payload);
            if (!sent.containsKey(type)) {
                sent.put(type, new DataInputStream(new ByteArrayInputStream(payload)));
            }
        }
        return sent;
    }

    // the bits MainCanvas.keyPressed sets for the key, read back by WindowRegistry.isKeyPressed;
    // MenuManager moves its cursor at most once in 150 ms
    private static void press(int keys) throws Exception {
        Thread.sleep(200L);
        Midp.keys(keys);
    }

    // a pointer press in the task panel, as MainCanvas.pointerPressed records it
    private static void tapTaskPanel() throws Exception {
        MainCanvas.pointerX = CityMap.rightX + 10;
        MainCanvas.pointerY = CityMap.bottomY + 10;
        Field state = MainCanvas.class.getDeclaredField("pointerState");
        state.setAccessible(true);
        state.setByte(null, (byte) 1);
    }
}
