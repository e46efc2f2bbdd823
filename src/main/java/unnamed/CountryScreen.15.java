/*
 * Builds the mode-6 country screen by registering commands, menu groups, a tab strip and a list
 * through shared UI managers, and records layout and state in static fields that other code can
 * read. showCountryPanel chooses one of two layouts. While cityTime is non-negative and deadline
 * is still ahead of the elapsed time, it builds the preparation menu, adding buttons based on
 * creatorName and hasOwner. Otherwise it sends a country request, builds the tabbed change-country
 * layout with four buttons and a country list, and resets the selection fields. In both branches
 * the commands are queued before addGroup, and items are positioned only when addGroup returns 0.
 */
package unnamed;

/**
 * 国家画面(mode 6)。
 *
 * 两种界面:
 *   - {@code "prepare"} 建国准备菜单(查看/管理/审核/参与建国/退出建国/返回);
 *   - {@code "changecountry"} 换国界面(标签栏 + 国家列表 + 建国/上页/下页/返回按钮)。
 */
public final class CountryScreen {

    /**
     * Starts 10 narrower than the tip panel; the preparation branch later overwrites it with
     * TipPanel.panelWidth - 15 - BUTTON_WIDTH.
     */
    private static int panelWidth = TipPanel.panelWidth - 10;
    private static int panelHeight;
    private static int ROW_HEIGHT = TipPanel.getFrameHeight(8);
    private static int BUTTON_WIDTH = 40 + 2 * CountryScreen.CELL_WIDTH;
    /** 参与/退出建国按钮宽度 */
    private static int WIDE_BUTTON_WIDTH = 60 + 2 * CountryScreen.CELL_WIDTH;

    static int mode;
    static byte viewState;

    /** 国家列表区域 x,y,w,h */
    private static short[] panelBounds2;
    /** 6 = 建国准备菜单, 0 = 换国界面 */
    private static byte screenState;
    private static byte countrySelectState;
    /** 换国界面已打开 */
    private static boolean changeCountryActive;
    private static short countryMinLabel;
    private static short countryMaxLabel;
    private static byte countryKind;
    private static byte mode3;

    static short[][] armyStats;
    static String[][] allyNames;
    static byte[][] armyFlags;
    static short[][] allyCityCounts;

    private static byte layer;

    /** 非负且 {@link #deadline} 未过时显示建国准备菜单 */
    private static long cityTime;
    private static long deadline;
    /** 与当前玩家名相同时显示管理/审核按钮 */
    private static String creatorName;
    /** 为真时显示退出建国按钮, 否则显示参与建国按钮 */
    private static boolean hasOwner;

    /**
     * 进入 mode=6 国家画面。
     */
    public static void showCountryPanel() {
        GameScreen.skipFrame = true;
        mode = 6;
        // Example: with cityTime 0, deadline 5000 and elapsed 3000, the preparation menu is shown;
        // once elapsed reaches 5000, or if cityTime is negative, the change-country layout is
        // built instead.
        if (cityTime >= 0L && deadline > GameStateMachine.getElapsed()) {
            // ---- 建国准备菜单 ----
            screenState = 6;
            mode3 = 0;
            final String tabName = "prepare";
            final String[] items = {"prepare_city", "prepare_mana", "prepare_apply", "prepare_tool",
                    "prepare_join", "prepare_return", "prepare_quit"};

            // Example: with footerY 400 and ROW_HEIGHT 20, the height is 400-15-3-150-60-20 = 152.
            panelHeight = TipPanel.footerY - 15 - 3 - 150 - 60 - ROW_HEIGHT;
            panelWidth = TipPanel.panelWidth - 15 - BUTTON_WIDTH;

            // The menu is cleared before its commands are queued, so each entry rebuilds the
            // preparation menu from scratch.
            MenuManager.removeMenu(tabName, true);
            CommandQueue.addPositionedCommand(items[0], 8, 2545, 2545, "查看", BUTTON_WIDTH);
            CommandQueue.addPositionedCommand(items[1], 8, 2823, 2823, "管理", BUTTON_WIDTH);
            CommandQueue.addPositionedCommand(items[2], 8, 2898, 2898, "审核", BUTTON_WIDTH);
            CommandQueue.addPositionedCommand(items[3], 8, 2545, 2545, "查看", BUTTON_WIDTH);
            CommandQueue.addPositionedCommand(items[4], 8, 3274, 3274, "参与建国", WIDE_BUTTON_WIDTH);
            // The quit command uses items[6] and is queued before items[5], so queue order does
            // not follow array order.
            CommandQueue.addPositionedCommand(items[6], 8, 3676, 3676, "退出建国", WIDE_BUTTON_WIDTH);
            CommandQueue.addPositionedCommand(items[5], 8, 2547, 2547, "返回", BUTTON_WIDTH);

            if (MenuManager.addGroup(tabName) == 0) {
                final int btnX = TipPanel.panelX + TipPanel.panelWidth - 5 - BUTTON_WIDTH;
                final int btnY0 = TipPanel.contentY + 5 + 25 + 1;
                MenuManager.addItemAt(tabName, items[0], btnX, btnY0);
                // Only the creator gets the three extra buttons, stacked 26 pixels apart (25 + 1)
                // starting 78 below btnY0. Example: with btnY0 40 they land at 118, 144 and 170.
                if (creatorName != null && creatorName.equals(PlayerInfo.getPlayerName())) {
                    MenuManager.addItemAt(tabName, items[1], btnX, btnY0 + 78);
                    MenuManager.addItemAt(tabName, items[2], btnX, btnY0 + 78 + 25 + 1);
                    MenuManager.addItemAt(tabName, items[3], btnX, btnY0 + 78 + 25 + 1 + 25 + 1);
                }
                // Other players get either quit or join in the bottom-left corner, depending on
                // hasOwner. If creatorName is null, neither branch runs and only the view and
                // return buttons are placed.
                if (creatorName != null && !creatorName.equals(PlayerInfo.getPlayerName())) {
                    if (hasOwner) {
                        MenuManager.addItemAt(tabName, items[6],
                                TipPanel.panelX + 5,
                                TipPanel.panelY + TipPanel.panelHeight - 5 - ROW_HEIGHT);
                    } else {
                        MenuManager.addItemAt(tabName, items[4],
                                TipPanel.panelX + 5,
                                TipPanel.panelY + TipPanel.panelHeight - 5 - ROW_HEIGHT);
                    }
                }
                MenuManager.addItemAt(tabName, items[5],
                        btnX,
                        TipPanel.panelY + TipPanel.panelHeight - 5 - ROW_HEIGHT);
            }

            MenuManager.setSelectedByName(tabName, items[4]);
            return;
        }

        // ---- 换国界面 ----
        screenState = 0;
        changeCountryActive = true;
        layer = 1;
        // The request with arguments (1, 0) is sent before any of the layout below is built.
        sendNormalCountryRequest(1, 0);
        final String tabName = "changecountry";
        final String[] items = {"changecountry_create", "changecountry_up", "changecountry_down", "changecountry_return"};
        final int pageY = GameScreen2.getTileY(1876, 0);
        // 内容区 y,h
        final short contentY = (short) (TipPanel.contentY + pageY + 5);
        final short contentH = (short) (TipPanel.footerY - pageY - 10);
        // panelBounds2 = [x,y,w,h]
        panelBounds2 = new short[]{(short) (TipPanel.panelX + 5),
                contentY,
                (short) (TipPanel.panelWidth - 15),
                contentH
        };

        // 两个标签页
        final short[][] tabs = {{2381, 2380}, {2355, 2354}};
        TabStrip.removeTab(tabName);
        TabStrip.addTab(tabName, new short[]{
                (short) TipPanel.panelX,
                (short) TipPanel.contentY,
                (short) TipPanel.panelWidth,
                (short) TipPanel.footerY
        });
        for (int i = 0; i < tabs.length; i++) {
            TabStrip.addTabItem(tabName, tabs[i], "");
        }

        MenuManager.removeMenu(tabName, true);
        // Multiplying before dividing keeps precision. Example: BUTTON_WIDTH 60 gives 80.
        final int btnW = 4 * BUTTON_WIDTH / 3;
        CommandQueue.addPositionedCommand(items[0], 8, 3114, 3114, "", btnW);
        CommandQueue.addPositionedCommand(items[1], 8, 2612, 2612, "", BUTTON_WIDTH);
        CommandQueue.addPositionedCommand(items[2], 8, 2617, 2617, "", BUTTON_WIDTH);
        CommandQueue.addPositionedCommand(items[3], 8, 2547, 2547, "", BUTTON_WIDTH);
        if (MenuManager.addGroup(tabName) == 0) {
            // Gap for spacing four buttons across the panel. Example: panelWidth 300 and
            // BUTTON_WIDTH 60 give (300-240-10)/3 = 16, so the down-page button sits at
            // panelX+5+16+60.
            final int cmdGap = (TipPanel.panelWidth - BUTTON_WIDTH * 4 - 10) / 3;
            // The create button sits one row above the bottom row, which holds up, down and
            // return.
            final int cmdY = TipPanel.panelY + TipPanel.panelHeight - 10 - 2 * ROW_HEIGHT;
            MenuManager.addItemAt(tabName, items[0], TipPanel.panelX + 5, cmdY);
            MenuManager.addItemAt(tabName, items[1],
                    TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - ROW_HEIGHT);
            MenuManager.addItemAt(tabName, items[2],
                    TipPanel.panelX + 5 + cmdGap + BUTTON_WIDTH,
                    TipPanel.panelY + TipPanel.panelHeight - 5 - ROW_HEIGHT);
            MenuManager.addItemAt(tabName, items[3],
                    TipPanel.panelX + TipPanel.panelWidth - 5 - BUTTON_WIDTH,
                    TipPanel.panelY + TipPanel.panelHeight - 5 - ROW_HEIGHT);
        }

        // 国家列表
        ListManager.removeList(tabName);
        // The list shares panelBounds2's x and y but is 5 narrower, and it leaves 10 plus two rows
        // free at the bottom so the buttons are not covered.
        ListManager.addList(tabName, new short[]{
                (short) (TipPanel.panelX + 5),
                panelBounds2[1],
                (short) (panelBounds2[2] - 5),
                (short) (panelBounds2[3] - 10 - 2 * ROW_HEIGHT)
        });
        // Selection and label fields reset on every entry, with countryKind set to -1 rather than
        // 0.
        countrySelectState = 0;
        countryMinLabel = 0;
        countryMaxLabel = 0;
        countryKind = -1;
    }

}
