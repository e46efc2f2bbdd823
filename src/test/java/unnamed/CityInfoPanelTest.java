package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player's role panel (state 42) as the program runs it: opened by initLayout, worked by tick
 * and drawn by render, with the role status reply handed to the handler that PacketPoller calls for
 * 0x8140.
 */
public class CityInfoPanelTest {

    @BeforeClass
    public static void startDevice() {
        Midp.boot();
    }

    @Test
    public void roleStatusReplyIsReadIntoTheStatusTabAndDrawn() throws Exception {
        Image screen = Midp.screen();
        TipPanel.tipVisible = false;
        TipPanel.clearActionTime();
        PacketBatch.flush();
        Midp.keys(0);

        // opened on the role status tab, as the screens that enter state 42 open it
        CityInfoPanel.initLayout();
        CityInfoPanel.setRole(2);
        CityInfoPanel.tick();
        // the tab has no statuses yet and asks for them
        assertArrayEquals(new byte[] {0}, sent(0x1140));
        CityInfoPanel.render();
        short[] list = ListManager.getList("roleStatusList");
        int[] waiting = pixels(screen, list);

        // 0x8140: two statuses (key, id, name, start, and the time left when the start is not -1),
        // then three titles, each flagged shown or not
        CityInfoPanel.initFromData(new TestStream()
                .b(2).s(11).b(3).u("Guard").l(21L).l(60000L)
                .s(12).b(4).u("Harvest").l(-1L)
                .b(3).z(true).u("Newbie").z(false).u("King").z(true).u("Mentor")
                .open("packetExe"));

        assertArrayEquals(new long[] {21L, -1L}, CityInfoPanel.cachedTimes);
        assertArrayEquals(new short[] {11, 12}, (short[]) field("cachedBounds"));
        assertArrayEquals(new byte[] {3, 4}, (byte[]) field("cachedBytes"));
        assertArrayEquals(new String[] {"Guard", "Harvest"}, (String[]) field("cachedNames"));
        assertArrayEquals(new String[] {"Newbie", "Mentor"}, (String[]) field("cachedLabels"));
        // the hints of the shown titles, the first and the third
        assertArrayEquals(new String[] {LocaleStrings.localize(245, "di_新手保护", null),
                LocaleStrings.localize(1807, "di_标题师徒加成", null)}, (String[]) field("cachedHints"));
        // two hint rows come first, then the statuses; only "Guard" has time left
        assertEquals(4, ListManager.getItemCount("roleStatusList"));
        assertEquals(4, field("iconH"));
        assertEquals(1, field("iconY"));
        assertEquals(Boolean.FALSE, field("fadeActive"));

        CityInfoPanel.render();
        assertFalse(Arrays.equals(waiting, pixels(screen, list)));
        // with the statuses in hand, the next frame asks for nothing
        CityInfoPanel.tick();
        assertNull(sent(0x1140));
    }

    private static Object field(String name) throws Exception {
        Field f = CityInfoPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static int[] pixels(Image image, short[] area) {
        int[] rgb = new int[area[2] * area[3]];
        image.getRGB(rgb, 0, area[2], area[0], area[1], area[2], area[3]);
        return rgb;
    }

    /** Flushes the request batch and returns the payload queued under type (null if none). */
    static byte[] sent(int type) throws IOException {
        byte[] batch = PacketBatch.flush();
        if (batch == null) {
            return null;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(batch));
        in.readUTF();
        byte[] found = null;
        for (int n = in.readByte(); n > 0; n--) {
            in.readLong();
            in.readLong();
            byte[] payload = new byte[in.readShort()];
            short queuedType = in.readShort();
            in.readFully(payload);
            if (queuedType == (short) type) {
                found = payload;
            }
        }
        return found;
    }
}
