/*
 * Holds a shared items Vector, created in the static initializer, and a debugLog method that
 * discards every message.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class GameState2 {
    private static boolean initialized;
    public static Vector items;

    static {
        System.currentTimeMillis();
        initialized = false;
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        items = new Vector();
    }

    public static final void debugLog(String message) {
    }

}
