package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The city screen (state 10) entered as the country screen enters it: a city of the player's store
 * without its details is asked for, the reply opens state 10 on it and the frame draws it; and the
 * city-information popup that the country screens wait on.
 */
public class BattleScreenTest {
    private static final int RIGHT_SOFT = 262144;
    private static final int NAME_COLOR = 16383799;

    @BeforeClass
    public static void installDevice() throws Exception {
        Midp.boot();
    }

    @Before
    public void quiet() throws Exception {
        WindowRegistry.clearInput();
        TipPanel.tipVisible = false;
        TipPanel.clearActionTime();
        PacketBatch.flush();
        // the player's store holds city 7, Luoyang, a prefecture city at (12,34), without its details
        ItemStore.clearAll();
        ItemStore.load(new TestStream().s(1).l(7L).b(0x12).u("Luoyang").s(12, 34).open("store"));
    }

    @Test
    public void cityInformationReplyOpensStateTenOnTheCityAndItsFrameDrawsTheName() throws Exception {
        GameStateMachine.setState(8);
        assertEquals(1, ItemStore.getStatus(7L));
        // as the country screen asks for a city whose details are not loaded yet
        BattleScreen.requestCityInfo(0, 7L, null);
        BattleScreen.setRequestType(0);
        DataInputStream request = onlyRequest(0x1300, PacketBatch.flush());
        assertEquals(0, request.readByte());
        assertEquals(0, request.readByte());
        assertEquals(7L, request.readLong());
        assertEquals("", request.readUTF());

        // result 0, flag 0, then the detail record that ItemStore.loadRecord reads
        BattleScreen.onPacket8300(new TestStream().b(0, 0)
                .l(7L).b(2).u("Luoyang").s(12, 34).b(0, 3).s(15).i(4, 10).s(500, 800).u("river city")
                .b(1).u("Cao").i(1000, 2000, 50, 60)
                .open("packetExe"));

        assertEquals(10, GameStateMachine.getState());
        assertEquals(7L, BattleScreen.cityId);
        assertEquals("Luoyang", BattleScreen.cityName);
        assertEquals(0, ItemStore.getStatus(7L));

        // the state-10 frame draws the city's name, in its colour, where the information box starts
        int[] ink = inkOfNameColor(frame());
        assertTrue(ink[0] > 0);
        int nameStart = TipPanel.panelX + 10;
        assertTrue(ink[1] >= nameStart && ink[2] < nameStart + UiDraw.stringWidth("Luoyang"));
    }

    @Test
    public void aCityAskedForByNameOpensThePopupWithItsIdAndTheRightSoftKeyClosesIt() throws Exception {
        GameStateMachine.setState(8);
        // as the country preparation page asks for a city it does not hold, and waits on it
        BattleScreen.setRequestType(1);
        BattleScreen.requestCityInfo(1, -1L, "Xuchang");
        BattleScreen.setPendingFlag((byte) 1);
        DataInputStream request = onlyRequest(0x1300, PacketBatch.flush());
        assertEquals(0, request.readByte());
        assertEquals(1, request.readByte());
        assertEquals(-1L, request.readLong());
        assertEquals("Xuchang", request.readUTF());
        assertEquals(-1, BattleScreen.pollPlayerInput());

        // result 0, flag 1: the city's public summary, learned by name
        BattleScreen.onPacket8300(new TestStream().b(0, 1)
                .l(31L).u("Xuchang").u("Liu").b(1).u("Shu").u("")
                .i(100, 200, 10, 20).s(40, 41).i(3, 9).b(1, 0, 2, 15).s(900, 300)
                .z(false).u("").b(-1).b(1).u("Sun").b(0)
                .open("packetExe"));

        assertEquals(8, GameStateMachine.getState());
        assertEquals(0, BattleScreen.getLastResult());
        assertEquals(1, BattleScreen.getDialogState());
        assertEquals(31L, BattleScreen.cityId2);
        assertEquals(-1, BattleScreen.pollPlayerInput());
        Midp.keys(RIGHT_SOFT);
        assertEquals(0, BattleScreen.pollPlayerInput());
        assertEquals(0, BattleScreen.getDialogState());
    }

    @Test
    public void aRefusedCityInformationReplyEndsTheWaitWithItsResultAndLeavesTheState() throws Exception {
        GameStateMachine.setState(8);
        BattleScreen.setRequestType(1);
        BattleScreen.requestCityInfo(1, 7L, null);
        BattleScreen.setPendingFlag((byte) 1);
        PacketBatch.flush();

        BattleScreen.onPacket8300(new TestStream().b(-2).u("no such city").open("packetExe"));

        assertEquals(-2, BattleScreen.getLastResult());
        assertEquals(0, BattleScreen.getDialogState());
        assertEquals(0, BattleScreen.pollPlayerInput());
        assertEquals(8, GameStateMachine.getState());
        assertTrue(TipPanel.tipVisible);
    }

    /** Draws one state-10 frame on a blank image. */
    private static Image frame() {
        Image image = Image.createImage(ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        Graphics g = image.getGraphics();
        // as MainCanvas.paint sets it
        g.setFont(GameConstants.defaultFont);
        UiDraw.setGraphics(g);
        GameScreen2.setGraphics(g);
        UiDraw.setClip(0, 0, image.getWidth(), image.getHeight());
        BattleScreen.tick();
        return image;
    }

    /** The number of pixels in the city name's colour, and the leftmost and rightmost x of them. */
    private static int[] inkOfNameColor(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] px = new int[w * h];
        image.getRGB(px, 0, w, 0, 0, w, h);
        int count = 0;
        int left = w;
        int right = -1;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) == NAME_COLOR) {
                count++;
                left = Math.min(left, i % w);
                right = Math.max(right, i % w);
            }
        }
        return new int[] {count, left, right};
    }

    /**
     * The body of the only request of a flushed batch, checked to be of the given code: header,
     * count, then id, id, length, code, body.
     */
    static DataInputStream onlyRequest(int code, byte[] batch) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(batch));
        in.readUTF();
        assertEquals(1, in.readByte());
        in.readLong();
        in.readLong();
        byte[] body = new byte[in.readShort()];
        assertEquals(code, in.readShort() & 0xffff);
        in.readFully(body);
        return new DataInputStream(new ByteArrayInputStream(body));
    }
}
