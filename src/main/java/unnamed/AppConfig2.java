/*
 * A static initializer stores the field separator, caches the screen width and height from
 * ThreadUtil, and derives cellSize from the width. It also calls TipPanel.getFrameHeight and
 * UiDraw.getFontHeight several times and discards their results, so these calls only matter for
 * any side effects they have.
 */
package unnamed;

public final class AppConfig2 {
    public static String separator;
    private static int screenWidth;
    private static int screenHeight;
    private static int cellSize;


    static {
        short[] CHARGE_CHANNELS = new short[]{1755, 1762, 1760};
        short[] FEI_BAIT_POS = new short[0];
        String[] CHARGE_DESC = new String[]{
                "",
                "",
                "",
                "",
                "",
                ""
        };
        String[] EXIT_TEXTS = new String[]{
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        };

        separator = " "; // 分隔符
        String[] GUIDES = new String[]{
                "",
                ""
        };

        TipPanel.getFrameHeight(1);
        TipPanel.getFrameHeight(2);
        TipPanel.getFrameHeight(8);
        UiDraw.getFontHeight();
        // The width must be read before cellSize is computed, because cellSize is derived from it.
        screenWidth = ThreadUtil.getScreenWidth();
        screenHeight = ThreadUtil.getScreenHeight();
        UiDraw.getFontHeight();
        // The product is taken before dividing so integer division loses less precision: a width
        // of 240 gives 5, and a width of 176 gives 880 / 240 = 3.
        cellSize = 5 * screenWidth / 240;
        TipPanel.getFrameHeight(8);
        UiDraw.getFontHeight();
    }
}
