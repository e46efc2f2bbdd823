/*
 * Wraps MainCanvas input behind key masks, pointer-rectangle tests and the pointer position. It
 * also keeps a Hashtable of TextInputField windows by name. Despite their names, fillRect and
 * fillRectSolid draw nothing; they only report whether the pointer lies inside a rectangle.
 */
package unnamed;

import java.util.Hashtable;
import main.MainCanvas;

public final class WindowRegistry {

	private static Hashtable windows = new Hashtable();

	public static boolean isKeyPressed(int keyMask) {
		return MainCanvas.consumePressed(keyMask);
	}

	public static boolean isKeyHeld(int keyMask) {
		return MainCanvas.isHeld(keyMask);
	}

	/**
	 * Type 1 gets bit 8 added, so 9 is passed; other types pass through unchanged.
	 */
	public static boolean fillRect(int type, int x, int y, int w, int h) {
		if (type == 1) {
			type |= 8;
		}
		return MainCanvas.isPointerInRect((byte) type, x, y, w, h);
	}

	/**
	 * Always passes type 1 without bit 8, ignoring the argument.
	 */
	public static boolean fillRectSolid(int type, int x, int y, int w, int h) {
		return MainCanvas.isPointerInRect((byte) 1, x, y, w, h);
	}

	public static int getCursorX() {
		return MainCanvas.pointerX;
	}

	public static int getCursorY() {
		return MainCanvas.pointerY;
	}

	public static void clearInput() {
		MainCanvas.resetInput();
	}

	public static void presentFrame() {
		MainCanvas.clearKeys();
	}

	/**
	 * Shows the new field and stores it under name, replacing any earlier window with that name.
	 * The editable argument is unused.
	 */
	public static void addWindow(String name, String title, String text, int editable, int columns,
			int rows, int position, boolean multiline) {
		TextInputField textInputField;
		(textInputField = new TextInputField(title, text, columns, rows, position, multiline)).show();
		windows.put(name, textInputField);
	}

	/**
	 * Only type 0 creates a window; other types do nothing.
	 */
	public static void addWindowOfType(int type, String name, String title, String text, int editable,
			int columns, int rows, int position, boolean multiline) {
		if (type == 0) {
			addWindow(name, title, text, 0, columns, rows, position, multiline);
		}
	}

	/**
	 * Returns "" when no window is registered under name.
	 */
	public static String getWindowText(String name) {
		if (!windows.containsKey(name)) {
			return "";
		}
		return ((TextInputField) windows.get(name)).getText();
	}

	public static void removeWindow(String name) {
		windows.remove(name);
	}

	public static void clearWindows() {
		windows.clear();
	}
}
