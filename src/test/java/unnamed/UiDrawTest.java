package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Draws wrapped text through UiDraw onto an offscreen Image, the way the screens draw their
 * message boxes, and reads back where the lines broke from the pixels.
 */
public class UiDrawTest {

    private static final int W = 200, H = 100, X0 = 5, Y0 = 4;

    private Image image;
    private Font font;
    private int cell, lineH, areaW;

    @BeforeClass
    public static void startDevice() throws Exception {
        Midp.boot();
    }

    @Before
    public void blankImage() {
        image = Image.createImage(W, H);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, W, H);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        UiDraw.setGraphics(g);
        UiDraw.setFont2(font);
        UiDraw.setColor(0x000000);
        cell = font.charWidth('x');
        lineH = font.getHeight() + 2;           // getWrappedTextBottom spaces lines by 2
        areaW = 10 * cell + cell / 2;           // room for ten 'x', not eleven
    }

    /** Any non-white pixel in the rectangle. */
    private boolean ink(int x, int y, int w, int h) {
        int[] px = new int[w * h];
        image.getRGB(px, 0, w, x, y, w, h);
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) != 0xFFFFFF) return true;
        }
        return false;
    }

    /** Ink in character cells [0, cells) of a line and none from cell `cells` to the image edge. */
    private void assertLine(int line, int cells) {
        int y = Y0 + line * lineH, fh = font.getHeight();
        assertTrue("line " + line + " last cell", ink(X0 + (cells - 1) * cell, y, cell, fh));
        assertFalse("line " + line + " past cell " + cells, ink(X0 + cells * cell, y, W - X0 - cells * cell, fh));
    }

    @Test
    public void wrapsAtTheAreaWidth() {
        UiDraw.setClip(0, 0, W, H);
        int bottom = UiDraw.getWrappedTextBottom("xxxxxxxxxxxxxxx", X0, Y0, X0, Y0, areaW, H - Y0);

        assertEquals(Y0 + lineH + font.getHeight(), bottom);
        assertLine(0, 10);   // fifteen x: ten fit the width...
        assertLine(1, 5);    // ...and five wrap to the next line
        assertFalse(ink(0, Y0 + 2 * lineH, W, H - Y0 - 2 * lineH));
        assertArrayEquals("clip restored", new int[] {0, 0, W, H}, UiDraw.getClip());
    }

    @Test
    public void breaksAtBrTagsAndCrLf() {
        int[] end = UiDraw.layoutText("xx<br/>xx\r\nx", X0, Y0, X0, Y0, areaW, H - Y0, 2);

        assertEquals(Y0 + 2 * lineH + font.getHeight(), end[1]);
        assertEquals(X0 + cell, end[0]);
        assertLine(0, 2);    // no markup drawn as text
        assertLine(1, 2);
        assertLine(2, 1);
    }
}
