package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FiefScreenTest {
    private static final int LEFT = 4;

    @Test
    public void fiefDataReplyThenTabKeySwitchesTabAndKeepsTheFiefData() throws Exception {
        long fiefId = 4242L;
        Midp.boot();
        // the generals and prisoners that the game login loads (GameData2.load): none
        RecordStore2.load(0, new TestStream().b(0).open("packetExe"));
        RecordStore2.load(1, new TestStream().b(0).open("packetExe"));
        WindowRegistry.clearInput();
        TipPanel.tipVisible = false;
        TipPanel.clearActionTime();
        // the fief screen is entered as FiefMapScreen enters state 12, on its garrison tab
        FiefScreen.resetSession();
        FiefScreen.setSessionTime(fiefId);
        FiefScreen.selectTab(6);
        assertNull(FiefScreen.cityIds);

        // reply 0x822C to the garrison request, as PacketPoller hands it over
        String key = new TestStream()
                .l(fiefId).b(0)
                .s(3, 1).i(5).b(2, 4)
                .b(2)
                .l(9001L).i(12).u("Zhao").b(1, 2).i(300).l(77L).u("Li")
                .l(9002L).i(15).u("Qian").b(3, 1).i(450).l(78L).u("Wu")
                .open("packetExe");
        FiefScreen.readGarrisonReply(key);

        assertEquals(3, FiefScreen.buildMode);
        assertEquals(1, FiefScreen.countF);
        assertEquals(5, FiefScreen.buildCount);
        assertEquals(2, FiefScreen.anchorY);
        assertEquals(4, FiefScreen.anchorX);
        assertArrayEquals(new long[] {9001L, 9002L}, FiefScreen.cityIds);
        assertArrayEquals(new String[] {"Zhao", "Qian"}, FiefScreen.cityTitles);
        assertArrayEquals(new String[] {"Li", "Wu"}, FiefScreen.commanderNames);
        assertArrayEquals(new long[] {77L, 78L}, FiefScreen.itemTimes);
        // one garrison row per entry, on the garrison tab (state 0)
        assertEquals(2, ListManager.getItemCount("garrison"));

        // the left key in the frame update moves the tab strip to the prison tab
        Midp.keys(LEFT);
        FiefScreen.updateState();
        assertEquals(5, TabStrip.getSelectedIndex("fTab"));
        assertEquals(0, FiefScreen.state);
        assertArrayEquals(new long[] {9001L, 9002L}, FiefScreen.cityIds);
        assertArrayEquals(new int[] {12, 15}, FiefScreen.cityLevels);
    }

    @Test
    public void moveableCitiesReplyBeforeAnyCityListIsRead() throws Exception {
        Midp.boot();
        FiefScreen.cityIds2 = null;
        // reply 0x8210 to the first moveable-city request: result 0, page 1 of 1, one city
        FiefScreen.loadMovableCities(new TestStream()
                .b(0).s(1, 1).b(1)
                .l(6001L).u("Ye").b(10).u("Zhou").i(3, 4, 2, 50).i(1).b(2).i(10)
                .open("packetExe"));

        assertArrayEquals(new long[] {6001L}, FiefScreen.cityIds2);
        assertEquals(1, FiefScreen.totalPages);
    }
}
