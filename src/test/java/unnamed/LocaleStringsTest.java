package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LocaleStrings answering from the small /script/sentence.txt of the test resources: lines split on
 * CRLF and #, then on tabs into index, key and value.
 */
public class LocaleStringsTest {

    @BeforeClass
    public static void loadSentences() throws IOException {
        InputStream in = LocaleStringsTest.class.getResourceAsStream("/script/sentence.txt");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        LocaleStrings.init(out.toByteArray());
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
