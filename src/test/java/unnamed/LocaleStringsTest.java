package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LocaleStrings answering from a small sentence table in its file layout: records split on CRLF and
 * #, then on tabs into index, key and value.
 */
public class LocaleStringsTest {

    @BeforeClass
    public static void loadSentences() throws IOException {
        LocaleStrings.init(("#1\tdi_\u786e\u5b9a\t\u786e\u5b9a\r\n"
                + "#2\tdi_two_lines\tfirst\\nsecond\r\n"
                + "#3\tre_\u786e\u5b9a\u4f7f\u7528\t\u786e\u5b9a\u4f7f\u7528${\u9053\u5177\u540d\u79f0}\u5417\uff1f\r\n")
                .getBytes("UTF-8"));
    }

    @Test
    public void indexWithItsKeyGivesTheText() {
        assertEquals("确定", LocaleStrings.localize(1, "di_确定", null));
    }

    @Test
    public void wrongKeyGivesEmptyText() {
        assertEquals("", LocaleStrings.localize(1, "di_two_lines", null));
    }

    @Test
    public void escapedLineBreakBecomesNewline() {
        assertEquals("first\nsecond", LocaleStrings.localize(2, "di_two_lines", null));
    }

    @Test
    public void reKeySubstitutesNamedValues() {
        assertEquals("确定使用回城符吗？",
                LocaleStrings.localize(3, "re_确定使用", new String[][] {{"道具名称", "回城符"}}));
    }
}
