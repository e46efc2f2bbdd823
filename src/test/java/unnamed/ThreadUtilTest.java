/*
 * Pins ThreadUtil's static helpers by example. It covers number parsing that falls back to zero,
 * digit-only and letter-digit checks, point and rectangle tests against a screen rectangle, and
 * ceiling division. It also covers single-mark text replacement and reading calendar fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class ThreadUtilTest {

    @Test
    public void parsesNumbersAndGivesZeroForBadText() {
        // Surrounding spaces are accepted, but a stray character, as in 12a, or null gives 0
        // instead of throwing.
        assertEquals(-45, ThreadUtil.parseInt(" -45 "));
        assertEquals(0, ThreadUtil.parseInt("12a"));
        assertEquals(0, ThreadUtil.parseInt(null));
        // 2^33 is beyond int range, so this checks that parseLong keeps the full value.
        assertEquals(8589934592L, ThreadUtil.parseLong("8589934592"));
        assertEquals(0L, ThreadUtil.parseLong(""));
        // Hex digits are accepted in either case.
        assertEquals(0xE7FF6A, ThreadUtil.parseHex("E7ff6a"));
        assertEquals(0, ThreadUtil.parseHex("zz0000"));
    }

    @Test
    public void numericCheckAcceptsDigitsOnly() {
        assertTrue(ThreadUtil.isNumeric("0120"));
        // A sign or a decimal point fails, so only unsigned whole numbers pass.
        assertFalse(ThreadUtil.isNumeric("-1"));
        assertFalse(ThreadUtil.isNumeric("1.5"));
        assertFalse(ThreadUtil.isNumeric(""));
        assertFalse(ThreadUtil.isNumeric(null));
    }

    @Test
    public void accountTextIsLettersAndDigits() {
        assertTrue(ThreadUtil.isValidText("Abc123"));
        assertFalse(ThreadUtil.isValidText("abc 123"));
        assertFalse(ThreadUtil.isValidText("ab_c"));
        assertFalse(ThreadUtil.isValidText(""));
    }

    @Test
    public void pointInsideIncludesLeftTopEdgeOnly() {
        // Arguments are point x, y, then rectangle x, y, width, height, covering 10..40 by 20..60.
        // The left and top edges count as inside; x 40 and y 60, the right and bottom edges, do
        // not.
        assertTrue(ThreadUtil.isInside(15, 25, 10, 20, 30, 40));
        assertTrue(ThreadUtil.isInside(10, 20, 10, 20, 30, 40));
        assertFalse(ThreadUtil.isInside(40, 25, 10, 20, 30, 40));
        assertFalse(ThreadUtil.isInside(15, 60, 10, 20, 30, 40));
        assertFalse(ThreadUtil.isInside(9, 25, 10, 20, 30, 40));
    }

    @Test
    public void rectRelationTellsApartInsideAndOverlap() {
        // the screen is 0,0,240,320
        assertEquals(2, ThreadUtil.rectRelation(10, 10, 20, 20, 0, 0, 240, 320));
        // Touching the screen's right and bottom edges from inside (220+20 = 240, 300+20 = 320)
        // still gives 2, inside.
        assertEquals(2, ThreadUtil.rectRelation(220, 300, 20, 20, 0, 0, 240, 320));
        // 4 means partly over, as 230..250 crosses 240; a rectangle covering the whole screen also
        // gives 4, not 2.
        assertEquals(4, ThreadUtil.rectRelation(230, 10, 20, 20, 0, 0, 240, 320));
        assertEquals(4, ThreadUtil.rectRelation(-10, -10, 300, 400, 0, 0, 240, 320));
        // 1 means apart: starting at x 240 only touches the right edge, and y -20..0 ends on the
        // top edge.
        assertEquals(1, ThreadUtil.rectRelation(240, 10, 20, 20, 0, 0, 240, 320));
        assertEquals(1, ThreadUtil.rectRelation(10, -20, 20, 20, 0, 0, 240, 320));
    }

    @Test
    public void ceilDivCountsPartialTiles() {
        // 240/32 = 7.5 rounds up to 8, while 256/32 is exact and stays 8.
        assertEquals(8, ThreadUtil.ceilDiv(240, 32));
        assertEquals(8, ThreadUtil.ceilDiv(256, 32));
    }

    @Test
    public void replaceAtFillsOneMarkAndKeepsTextWithoutMark() {
        String text = "# of #";
        // Only the mark at the given index is replaced and the second # stays; the index -1 from a
        // missing mark returns the text unchanged.
        assertEquals("3 of #", ThreadUtil.replaceAt(text, text.indexOf("#"), "3"));
        assertEquals("none", ThreadUtil.replaceAt("none", "none".indexOf("#"), "3"));
    }

    @Test
    public void dateFieldCountsMonthsFromOne() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.JANUARY, 31, 13, 5, 9);
        long time = calendar.getTime().getTime();
        // The field codes match Calendar's YEAR 1, MONTH 2, DATE 5 and HOUR_OF_DAY 11, but the
        // month comes back counted from one: January gives 1, not Calendar's 0.
        assertEquals(2024, ThreadUtil.getDateField(time, 1));
        assertEquals(1, ThreadUtil.getDateField(time, 2));
        assertEquals(31, ThreadUtil.getDateField(time, 5));
        assertEquals(13, ThreadUtil.getDateField(time, 11));
    }
}
