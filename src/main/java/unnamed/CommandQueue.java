/*
 * Keeps up to 100 drawable commands in parallel arrays keyed by string, allocated lazily on the
 * first add and searched linearly by key. The add methods return 0 on success, 1 when every slot
 * is taken and 2 when the key already exists. Setters, getters and drawCommand find their slot by
 * key and do nothing, or return 0, for an unknown key; drawCommand draws only entries whose type
 * is non-negative, which positioned adds provide and simple adds do not.
 */
package unnamed;

public final class CommandQueue {
    private static String[] keys;
    private static short[] cooldowns;
    private static short[] cachedDurations;
    private static byte[] types;
    private static short[][] positions;
    private static String[] labels;

    /**
     * On the very first call this allocates all six arrays and returns 0 without searching;
     * afterwards it returns 2 if the key is already stored, else 0.
     */
    private static int initOrFind(String key) {
        if (keys == null) {
            keys = new String[100];
            types = new byte[100];
            positions = new short[100][];
            labels = new String[100];
            cooldowns = new short[100];
            cachedDurations = new short[100];
        } else {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != null && keys[i].equals(key)) {
                    return 2;
                }
            }
        }

        return 0;
    }

    /**
     * Stores type, an X and Y pair, a label and a width in the first free slot; the cached
     * duration is reset to 0 so getDuration recomputes it for this slot.
     */
    public static int addPositionedCommand(String key,
            int commandType, int x, int y, String label, int cooldown) {
        int result = initOrFind(key);
        if (result == 2) {
            return result;
        }

        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) {
                keys[i] = key;
                types[i] = (byte) commandType;
                positions[i] = new short[] {(short) x, (short) y};
                labels[i] = label;
                cooldowns[i] = (short) cooldown;
                cachedDurations[i] = 0;
                return 0;
            }
        }

        ThreadUtil.logError("添加指令缓冲区溢出！");
        return 1;
    }

    /**
     * Stores type -1, so drawCommand skips the entry, and reuses the width and duration arrays to
     * hold commandType and param as given.
     */
    public static int addSimpleCommand(
            String key, int commandType, int param) {
        int result = initOrFind(key);
        if (result == 2) {
            return result;
        }

        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) {
                keys[i] = key;
                types[i] = -1;
                cooldowns[i] = (short) commandType;
                cachedDurations[i] = (short) param;
                return 0;
            }
        }

        ThreadUtil.logError("添加指令缓冲区溢出！");
        return 1;
    }

    public static void setPosition(String key, int x, int y) {
        int index = indexOfCommand(key);
        if (index >= 0) {
            positions[index] = new short[] {(short) x, (short) y};
        }
    }

    public static void setLabel(String key, String label) {
        int index = indexOfCommand(key);
        if (index >= 0) {
            labels[index] = label;
        }
    }

    /**
     * Frees the first slot matching key; the cached duration is left as is and is overwritten by
     * the next add into that slot.
     */
    public static void removeCommand(String key) {
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != null && keys[i].equals(key)) {
                    keys[i] = null;
                    types[i] = 0;
                    positions[i] = null;
                    labels[i] = null;
                    cooldowns[i] = 0;
                    return;
                }
            }
        }
    }

    /**
     * After this the next add sees keys as null and reallocates all six arrays, including the
     * cached durations.
     */
    public static void clearAll() {
        keys = null;
        types = null;
        positions = null;
        labels = null;
        cooldowns = null;
    }

    public static int getCooldown(String key) {
        int index = indexOfCommand(key);
        return index < 0 ? 0 : cooldowns[index];
    }

    /**
     * The frame height is fetched from TipPanel on first use and cached; a stored 0 means not yet
     * fetched, so a real height of 0 is fetched again on every call.
     */
    public static int getDuration(String key) {
        int i = indexOfCommand(key);
        if (i < 0) {
            return 0;
        }

        if (cachedDurations[i] == 0) {
            cachedDurations[i] =
                    (short) TipPanel.getFrameHeight(types[i]);
        }

        return cachedDurations[i];
    }

    /**
     * An X of -1 selects a text panel; otherwise an icon panel is drawn whose icon index comes
     * from slot 1 when enabled and slot 1 is non-negative, else slot 0. When enabled and hovered a
     * frame is drawn around it, padded by 4 and 5 pixels for text panels and 3 for icon panels.
     */
    public static void drawCommand(int x, int y,
            String key, boolean enabled, boolean hovered) {
        int i = indexOfCommand(key);
        if (i < 0) {
            return;
        }

        if (types[i] >= 0) {
            if (positions[i][0] == -1) {
                TipPanel.drawTextPanel(x, y, types[i],
                        cooldowns[i], labels[i], enabled);
                if (enabled && hovered) {
                    TipPanel.drawWindow(
                            3, x - 4,
                            y - 5, cooldowns[i] + 8,
                            getDuration(keys[i]) + 10);
                }
            } else {
                TipPanel.drawIconPanel(x, y, types[i], cooldowns[i],
                        positions[i][enabled && positions[i][1] >= 0 ? 1 : 0],
                        enabled);
                if (enabled && hovered) {
                    TipPanel.drawWindow(
                            3, x - 3,
                            y - 3, cooldowns[i] + 6,
                            getDuration(keys[i]) + 6);
                }
            }
        }

    }

    private static int indexOfCommand(String key) {
        if (keys == null) {
            return -1;
        }

        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null && keys[i].equals(key)) {
                return i;
            }
        }

        return -1;
    }
}
