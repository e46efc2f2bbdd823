/*
 * Keeps a static list of scenes with one current index; registering a scene either selects it,
 * when it is already listed, or appends it and calls its onEnter.
 */
package unnamed;

public abstract class GameScene {
    private static GameScene[] states = null;
    private static int currentIndex = -1;

    /**
     * onEnter runs before the scene is stored, so current() returns null during it; a scene
     * already in the list is reselected without a second onEnter.
     */
    public static void register(GameScene screen) {
        if (states == null) {
            states = new GameScene[1];
            currentIndex = 0;
            screen.onEnter();
            states[currentIndex] = screen;
            return;
        }

        for (int i = 0; i < states.length; i++) {
            if (states[i] == screen) {
                currentIndex = i;
                return;
            }
        }

        GameScene[] expanded = new GameScene[states.length + 1];
        System.arraycopy(states, 0, expanded, 0, states.length);
        states = expanded;
        currentIndex = states.length - 1;

        screen.onEnter();
        states[currentIndex] = screen;
    }

    /**
     * Null until the first register.
     */
    public static GameScene current() {
        if (states == null) {
            return null;
        }
        if (currentIndex < 0) {
            return null;
        }
        if (currentIndex >= states.length) {
            return null;
        }
        return states[currentIndex];
    }

    public abstract void onEnter();

    public abstract void onUpdate();

    public abstract void onPaint();
}
