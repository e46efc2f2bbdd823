package unnamed;

/**
 * Moves a focus through a column of buttons and fields, as the mail compose page lays them out:
 * the up and down keys step through them, fire confirms the focused one and a tap confirms the one
 * under the pointer.
 */
final class ButtonPad {

    /**
     * Runs the input of one frame on the buttons (each {x, y, width, height}; a null entry is
     * skipped by the pointer) with focus on selected. Returns 100 + n when button n is confirmed,
     * -100 - n when a tap only moved the focus to it, the new index when a key moved the focus,
     * buttons.length when the down key leaves the last one, and -1 when nothing happened.
     */
    static int handleInput(int selected, short[][] buttons) {
        if (WindowRegistry.isKeyPressed(65536)) {
            WindowRegistry.clearInput();
            return 100 + selected;
        }
        if (WindowRegistry.isKeyPressed(2)) {
            WindowRegistry.clearInput();
            return selected + 1;
        }
        if (WindowRegistry.isKeyPressed(1)) {
            WindowRegistry.clearInput();
            return selected > 0 ? selected - 1 : 0;
        }
        for (int i = 0; i < buttons.length; i++) {
            short[] rect = buttons[i];
            if (rect != null && WindowRegistry.fillRect(1, rect[0], rect[1], rect[2], rect[3])) {
                WindowRegistry.clearInput();
                if (i == selected) {
                    return 100 + i;
                }
                TipPanel.markActionTime();
                return -100 - i;
            }
        }
        return -1;
    }
}
